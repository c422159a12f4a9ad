/*
 * Default uncaught-exception handler of the app, installed by MainActivity.onCreate in front of
 * the previous one. It saves the stack trace and the channel that was on (PENDING_CRASH_LOG,
 * PENDING_CRASH_CHANNEL in AppPrefs) for the crash report sent on the next start, then hands the
 * exception on to the previous handler. A handler of an earlier main screen is replaced, not
 * wrapped, so the channel saved is the one the live screen plays.
 */
package unnamed;

import android.content.SharedPreferences;

import com.example.chitraiptv.Channel;
import com.example.chitraiptv.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final MainActivity activity;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(MainActivity activity, Thread.UncaughtExceptionHandler previous) {
        this.activity = activity;
        this.previous = previous instanceof CrashHandler ? ((CrashHandler) previous).previous : previous;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        try {
            StringWriter writer = new StringWriter();
            throwable.printStackTrace(new PrintWriter(writer));
            Channel channel = activity.currentChannel;
            SharedPreferences.Editor editor = activity.getSharedPreferences("AppPrefs", 0).edit();
            editor.putString("PENDING_CRASH_LOG", writer.toString());
            editor.putString("PENDING_CRASH_CHANNEL", channel != null ? channel.getName() : "");
            // commit, not apply: the process is about to die, so the write must finish here.
            editor.commit();
        } catch (Throwable ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
