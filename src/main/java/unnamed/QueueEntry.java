/*
 * One queued topic operation, as firebase-messaging's TopicOperation: an operation and a topic
 * name, stored as "operation!name". namePattern is the form a topic name must have.
 */
package unnamed;

import java.util.regex.Pattern;

public final class QueueEntry {
    public static final Pattern namePattern = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    public final String operation;
    public final String name;
    public final String serialized;

    public QueueEntry(String operation, String name) {
        this.operation = operation;
        this.name = name;
        this.serialized = operation + "!" + name;
    }
}
