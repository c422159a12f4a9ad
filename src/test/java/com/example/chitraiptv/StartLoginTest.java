/*
 * Jobs: start and log in (Splash -> Login -> Main) against the backend stand-in: the new user's
 * form, an online login with a promo, refused input, a server error, an offline login sent later,
 * the returning user, a pending promo redeemed after the sync, and the boot receiver.
 */
package com.example.chitraiptv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static com.example.chitraiptv.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric, and each test walks real activities against the backend. The shared
 * AppData and the default ProxySelector are reset by the rule below.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
    /**
     * Wraps every test, so each one starts signed out and online whatever the previous test left
     * behind.
     */
    @Rule
    public final TestRule signedOutOnline = signedOutOnline();

    /** Each test starts with no user in the shared data and the device online; the network is put back after it. */
    static TestRule signedOutOnline() {
        return new ExternalResource() {
            @Override
            protected void before() {
                // AppData.INSTANCE outlives each activity, so channels and a mobile from an
                // earlier test are cleared here.
                AppData.INSTANCE.getAllChannels().clear();
                AppData.INSTANCE.setUserMobile("");
                online();
            }

            @Override
            protected void after() {
                // Restores the direct route that networkOff replaces, so later tests reach the
                // backend again.
                ProxySelector.setDefault(DIRECT);
            }
        };
    }

    static String freshMobile() {
        Random random = new Random();
        // Builds "01", then a digit from 3 to 9, then eight zero-padded digits: nextInt(7)=4 and
        // nextInt(...)=1234 give "017" followed by "00001234". The random part makes each login
        // create a new account.
        return "01" + (3 + random.nextInt(7)) + String.format("%08d", random.nextInt(100_000_000));
    }

    /** The stand-in's account for a mobile, or null when it has none. */
    static JsonObject backendUser(String mobile) {
        // Fetches the full user list on every call and returns the first item whose mobile matches
        // exactly.
        for (JsonElement item : JsonParser.parseString(backend("users")).getAsJsonObject().getAsJsonArray("items")) {
            if (mobile.equals(item.getAsJsonObject().get("mobile").getAsString())) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean redeemed(String mobile, String code) {
        JsonObject user = backendUser(mobile);
        // Looks for the code with its quotes inside the redeemed array's JSON text, so a longer
        // code that merely contains GOLD365 does not count.
        return user != null && user.getAsJsonArray("redeemed").toString().contains("\"" + code + "\"");
    }

    static LoginActivity loginForm() {
        return start(LoginActivity.class, new Intent(app(), LoginActivity.class));
    }

    static void submit(LoginActivity login, String mobile, String promo) {
        login.mobileInput.setText(mobile);
        login.promoInput.setText(promo);
        // Both fields are filled before the click, so the click handler sees the new values.
        login.loginButton.performClick();
    }

    /** The intent of the next screen the activity asked for, while the main looper runs. */
    static Intent nextScreen(Activity from, long timeoutMs) {
        // The one-element array lets the lambda keep the intent it found. getNextStartedActivity
        // takes the intent off the shadow's queue, so calling it again would return the next one
        // instead.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    /** No network: the device reports no active network and no socket reaches any host. */
    static void networkOff() {
        // A null active network makes connectivity checks report the device as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every connection is sent through a proxy at port 1 on the loopback address, so
                // requests fail to connect even though the connectivity check alone might still be
                // bypassed.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @Test
    public void newUserSeesLoginForm() {
        Activity splash = start(SplashActivity.class, new Intent(app(), SplashActivity.class));
        // follow is given 10000 ms to reach the screen the splash opens.
        Activity next = follow(splash, 10000);
        assertTrue(next instanceof LoginActivity);
        TextView welcome = next.findViewById(R.id.loginWelcomeText);
        // A user with nothing saved lands on the login form with the welcome text set.
        assertEquals("Welcome to Nova", welcome.getText().toString());
    }

    @Test
    public void loginWithPromoOpensMain() {
        String mobile = freshMobile();
        // The push_type extra is checked at the end to show that it passes through Splash and
        // Login into Main.
        Activity splash = start(SplashActivity.class, new Intent(app(), SplashActivity.class).putExtra("push_type", "notice"));
        LoginActivity login = (LoginActivity) follow(splash, 10000);
        submit(login, mobile, "GOLD365");
        // Straight after the click, before any answer, the form shows progress and disables the
        // button against a second submit.
        assertEquals(View.VISIBLE, login.progressBar.getVisibility());
        assertFalse(login.loginButton.isEnabled());
        Intent next = nextScreen(login, 30000);
        assertEquals("Login successful!", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertTrue(prefs().getBoolean("IS_LOGGED_IN", false));
        assertEquals(mobile, prefs().getString("USER_MOBILE", null));
        // The promo code is also kept locally as pending, even though it was redeemed online.
        assertEquals("GOLD365", prefs().getString("PENDING_PROMO_CODE", null));
        assertTrue(redeemed(mobile, "GOLD365"));
        MainActivity main = start(MainActivity.class, next);
        // Main is started with the exact intent Login asked for, so the extra arriving shows that
        // Login forwarded it.
        assertEquals("notice", main.getIntent().getStringExtra("push_type"));
        assertEquals(mobile, AppData.INSTANCE.getUserMobile());
    }

    @Test
    public void invalidOrEmptyMobileIsRefused() {
        LoginActivity login = loginForm();
        // A valid-looking number with "012" in front, so only the prefix makes it wrong.
        String wrongPrefix = "012" + freshMobile().substring(3);
        // Empty, bad prefix, ten digits and a letter inside: each must be refused at the form,
        // with an error shown, the button left enabled and no progress bar.
        for (String mobile : new String[] {"", wrongPrefix, "0171234567", "01712a45678"}) {
            submit(login, mobile, "");
            // 500 ms gives any queued work a chance to show progress or disable the button, which
            // must not happen.
            runFor(500);
            assertNotNull(login.mobileInput.getError());
            assertTrue(login.loginButton.isEnabled());
            assertEquals(View.GONE, login.progressBar.getVisibility());
        }
        runFor(2000);
        // Two more seconds pass with no screen opened, the backend never sees the bad number, and
        // no mobile is saved.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(backendUser(wrongPrefix));
        assertFalse(prefs().contains("USER_MOBILE"));
    }

    @Test
    public void serverErrorBringsTheFormBack() {
        LoginActivity login = loginForm();
        CharSequence label = login.loginButton.getText();
        // The backend refuses this number; the wait ends when the form enables the button again.
        submit(login, "01700000003", "");
        waitUntil(() -> login.loginButton.isEnabled(), 30000);
        // The button's label is put back to what it showed before the submit.
        assertEquals(label.toString(), login.loginButton.getText().toString());
        assertEquals("This number is blocked.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.progressBar.getVisibility());
        assertTrue(login.mobileInput.isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getBoolean("IS_LOGGED_IN", false));
    }

    @Test
    public void offlineLoginIsSentWhenTheNetworkIsBack() {
        // The current network info is kept so it can be restored later, since networkOff replaces
        // it with null.
        NetworkInfo online = ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        String mobile = freshMobile();
        networkOff();
        LoginActivity login = loginForm();
        submit(login, mobile, "GOLD365");
        // Even offline, the login moves on to Main, and both the login and the promo are kept as
        // pending.
        Intent next = nextScreen(login, 30000);
        assertEquals("Saved offline. Will auto-sync when online!", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("OFFLINE_LOGIN_PENDING", false));
        assertEquals("GOLD365", prefs().getString("PENDING_PROMO_CODE", null));
        // buildActivity keeps the controller, so the screen can be paused and resumed once the
        // network is back.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        runFor(2000);
        // After 2 s offline on Main the pending flag stays, since nothing could be sent.
        assertTrue(prefs().getBoolean("OFFLINE_LOGIN_PENDING", false));

        ProxySelector.setDefault(DIRECT);
        // The account must not exist yet, which shows the offline login was not sent before the
        // network returned.
        assertNull(backendUser(mobile));
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
        online();
        // The resume after the network returns is the event the rest of this test waits on for the
        // pending login to be sent.
        main.pause().resume();
        // Once sent, the pending flag and the promo are removed rather than set to false.
        waitUntil(() -> !prefs().contains("OFFLINE_LOGIN_PENDING"), 30000);
        assertTrue(redeemed(mobile, "GOLD365"));
        assertFalse(prefs().contains("PENDING_PROMO_CODE"));
        waitUntil(() -> "Synced!".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void returningUserGoesStraightToMain() {
        String mobile = newAccount();
        // The saved mobile together with the logged-in flag sends Splash straight to Main,
        // skipping the form.
        prefs().edit().putString("USER_MOBILE", mobile).putBoolean("IS_LOGGED_IN", true).apply();
        Activity splash = start(SplashActivity.class, new Intent(app(), SplashActivity.class));
        Activity main = follow(splash, 10000);
        assertTrue(main instanceof MainActivity);
        assertEquals(mobile, AppData.INSTANCE.getUserMobile());
        // 60000 ms covers the sync writing the package name and the playlist load filling the
        // channel list.
        waitUntil(() -> prefs().contains("USER_PACKAGE_NAME") && !AppData.INSTANCE.getAllChannels().isEmpty(), 60000);
        assertNotNull(backendUser(mobile));
    }

    @Test
    public void loggedInLoginScreenForwardsToMain() {
        // Only IS_LOGGED_IN is set. Its effect is read right after start, with no looper wait, so
        // Login forwards during its creation.
        prefs().edit().putBoolean("IS_LOGGED_IN", true).apply();
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra("push_type", "notice"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("notice", next.getStringExtra("push_type"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void pendingPromoIsRedeemedAfterTheSync() {
        String mobile = newAccount();
        // A pending promo for an existing account: Main's sync is expected to redeem it and remove
        // the pending key.
        prefs().edit().putString("USER_MOBILE", mobile).putBoolean("IS_LOGGED_IN", true)
                .putString("PENDING_PROMO_CODE", "GOLD365").apply();
        start(MainActivity.class, new Intent(app(), MainActivity.class));
        waitUntil(() -> !prefs().contains("PENDING_PROMO_CODE"), 60000);
        assertTrue(redeemed(mobile, "GOLD365"));
    }

    @Test
    public void bootReceiverOnlyComparesTheAction() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The receiver must be registered for the boot action.
        assertTrue(shadowOf(app()).getReceiversForIntent(boot).stream().anyMatch(r -> r instanceof BootReceiver));
        app().sendBroadcast(boot);
        runFor(500);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertNull(shadowOf(app()).getNextStartedService());
        // The broadcast must start no activity or service and leave the preferences empty.
        assertTrue(prefs().getAll().isEmpty());
    }
}
