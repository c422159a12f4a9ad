/*
 * Start of the app with Robolectric as the host (run by ./run-app; not a test, and surefire's
 * default includes leave it out of `mvn test`). It does what Android would: launches the
 * manifest's launcher activity, starts each activity the app asks for, and for each screen prints
 * the text of the visible views and writes a PNG of it to target/screens/. It ends when the main
 * looper has nothing left to do soon, or after a bounded time.
 */
package com.example.chitraiptv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import static com.example.chitraiptv.AppTestSupport.app;
import static com.example.chitraiptv.AppTestSupport.start;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /** Idle: nothing on the main looper within this simulated time ... */
    private static final long SOON_MS = 5000;
    /** ... for this long in real time (replies from the network arrive in real time). */
    private static final long QUIET_MS = 3000;
    /** Real-time bound on the whole run. */
    private static final long LIMIT_MS = 60000;

    private final File dir = new File("target/screens");
    private int screens;

    @Test
    public void launch() throws Exception {
        dir.mkdirs();
        // A device where this mobile logged in before (run-app's argument): the app finds it saved.
        String mobile = System.getProperty("app.mobile", "");
        if (!mobile.isEmpty()) {
            AppTestSupport.prefs().edit().putString("USER_MOBILE", mobile).putBoolean("IS_LOGGED_IN", true).commit();
        }
        Activity screen = open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        long end = System.currentTimeMillis() + LIMIT_MS;
        long quietSince = System.currentTimeMillis();
        while (true) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                Activity opened = open(next);
                if (opened != null) {
                    show(screen);
                    screen = opened;
                }
                quietSince = System.currentTimeMillis();
                continue;
            }
            long due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            if (due != 0 && due - SystemClock.uptimeMillis() < SOON_MS) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > QUIET_MS) {
                System.out.println("== app idle");
                break;
            }
            if (System.currentTimeMillis() > end) {
                System.out.println("== stopped after " + LIMIT_MS / 1000 + " s (the main looper stays busy)");
                break;
            }
            Thread.sleep(10);
        }
        show(screen);
    }

    /** Starts the intent's activity of this app as Android would; null for one outside the app. */
    private Activity open(Intent intent) throws ClassNotFoundException {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app().getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("== leaves the app: " + intent);
            return null;
        }
        System.out.println("== start " + info.activityInfo.name);
        return start(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent);
    }

    /** Prints the visible text of the activity and its open dialogs, and draws them into a PNG. */
    private void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
        System.out.println("== screen " + name);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        print(decor);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                View view = dialog.getWindow().getDecorView();
                System.out.println("  -- dialog");
                print(view);
                canvas.save();
                canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
        }
        File png = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  png: " + png.getPath());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + idName(view) + shown.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId()) + ": ";
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
}
