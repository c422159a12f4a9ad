/*
 * Test support: drives the app under Robolectric the way Android would. Activities are started
 * from their intents, the main looper runs with the simulated clock, and waits poll a condition
 * while background threads talk to the backend stand-in (stubs/BackendStub.java, which .ci/run
 * starts; the JVM reaches it through the hosts file and trust store that pom.xml sets).
 */
package com.example.chitraiptv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

public final class AppTestSupport {
    /** The JVM's own proxy choice, every host reached directly: tests that cut the network put it back. */
    public static final ProxySelector DIRECT = ProxySelector.getDefault();

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    }

    /** Starts an activity as Android would (create, start, resume, visible). */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The next activity the app asked to start, started for real; fails when there is none. */
    public static Activity follow(Activity from, long timeoutMs) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            return start(type, next[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, moving the simulated clock on in small steps, until the condition
     * holds; real time passes too, for the threads that wait on the network.
     */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper and the clock run for the given simulated time. */
    public static void runFor(long ms) {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A new account on the stand-in (register_user, as the login screen makes it), for tests that
     * start signed in: each test runs as a new device, and accounts allow only a few.
     */
    public static String newAccount() {
        String mobile = "01" + (3 + new java.util.Random().nextInt(7)) + String.format("%08d", new java.util.Random().nextInt(100_000_000));
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/api.php?action=register_user&mobile=" + mobile).openConnection();
            if (c.getResponseCode() != 200) {
                throw new AssertionError("register_user answered " + c.getResponseCode());
            }
        } catch (Exception e) {
            throw new AssertionError("backend stand-in not reachable: " + e, e);
        }
        return mobile;
    }

    /** Gives the device an active network with internet access, as a connected device has. */
    public static void online() {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** The first view under root, depth first, that the test accepts; null when none does. */
    public static View findView(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findView(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Reads the stand-in's state back (action=list), as text. */
    public static String backend(String kind) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/api.php?action=list&kind=" + kind).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError("backend stand-in not reachable: " + e, e);
        }
    }
}
