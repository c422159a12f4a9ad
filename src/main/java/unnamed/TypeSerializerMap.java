/*
 * The encoder tables a protobuf encoder is built from (firebase-encoders-proto ProtobufEncoder,
 * whose constructor is package-private): object encoders and value encoders by type. kind picks
 * the fallback used on types in neither table.
 */
package unnamed;

import java.util.Map;

public final class TypeSerializerMap {
    public final int kind;
    public final Map objectEncoders;
    public final Map valueEncoders;

    public TypeSerializerMap(int kind, Map objectEncoders, Map valueEncoders) {
        this.kind = kind;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
    }
}
