/*
 * Posted by PlaybackController2.postProgressEvent: shows a progress message with its count, such as
 * "Checking (3/12)", on the player's on-screen message. kind is the event kind the poster passes
 * along; the message text already says what is in progress.
 */
package unnamed;

import com.example.chitraiptv.MainActivity;

public final class ProgressRunnable implements Runnable {
    public final int current;
    public final int total;
    public final int kind;
    public final MainActivity activity;
    public final String message;

    public ProgressRunnable(int current, int total, int kind, MainActivity activity, String message) {
        this.current = current;
        this.total = total;
        this.kind = kind;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        PlayerScreenHelper.showOsdMessage(activity, message + " (" + current + "/" + total + ")", true);
    }
}
