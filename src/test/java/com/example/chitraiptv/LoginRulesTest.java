/*
 * Rules and error paths the start and login jobs rest on: the brand fallback of the welcome line,
 * a saved mobile that fails the rule, a login without a promo, and an offline login that the
 * backend refuses once the network is back.
 */
package com.example.chitraiptv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;

import static com.example.chitraiptv.AppTestSupport.*;
import static com.example.chitraiptv.StartLoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    @Rule
    public final TestRule signedOutOnline = signedOutOnline();

    @Test
    public void welcomeLineUsesTheTrimmedBrandElseNova() {
        // The brand is saved with spaces on both sides, so this expected line holds only if they
        // are trimmed before the brand is shown.
        prefs().edit().putString("BRAND_NAME", "  Star TV ").apply();
        TextView welcome = loginForm().findViewById(R.id.loginWelcomeText);
        assertEquals("Welcome to Star TV", welcome.getText().toString());
        // A brand of only spaces trims to nothing, which must bring the fallback name; a fresh
        // form is opened so the newly saved value is the one read.
        prefs().edit().putString("BRAND_NAME", "   ").apply();
        welcome = loginForm().findViewById(R.id.loginWelcomeText);
        assertEquals("Welcome to Nova", welcome.getText().toString());
    }

    @Test
    public void savedMobileFailingTheRuleLeadsBackToLogin() {
        // The number is marked as signed in but breaks the mobile rule, so the splash still passes
        // it on and the main screen is the one that sends the user back.
        prefs().edit().putString("USER_MOBILE", "01212345678").putBoolean("IS_LOGGED_IN", true).apply();
        Activity splash = start(SplashActivity.class, new Intent(app(), SplashActivity.class));
        // follow waits up to 10 s for the activity that the splash starts.
        Activity main = follow(splash, 10000);
        assertTrue(main instanceof MainActivity);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The default of true means this passes only if the flag was written as false, not if it
        // was merely removed.
        assertFalse(prefs().getBoolean("IS_LOGGED_IN", true));
    }

    @Test
    public void loginWithoutPromoKeepsNoPromo() {
        String mobile = freshMobile();
        LoginActivity login = loginForm();
        // The empty promo field is the case under test.
        submit(login, mobile, "");
        nextScreen(login, 30000);
        assertEquals("Login successful!", ShadowToast.getTextOfLatestToast());
        assertEquals(mobile, prefs().getString("USER_MOBILE", null));
        // This is a presence check, so even an empty saved promo would fail it.
        assertFalse(prefs().contains("PENDING_PROMO_CODE"));
        assertFalse(prefs().contains("OFFLINE_LOGIN_PENDING"));
        // The backend's redeemed list for the new account must be an empty JSON array.
        assertEquals("[]", backendUser(mobile).getAsJsonArray("redeemed").toString());
    }

    @Test
    public void offlineLoginRefusedLaterStaysPending() {
        // The active network is read before networkOff, so the same NetworkInfo can be put back
        // through the shadow later.
        NetworkInfo online = ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        String mobile = freshMobile();
        networkOff();
        LoginActivity login = loginForm();
        // The promo does not exist on the backend, but offline the form cannot check it, so the
        // login still reaches the next screen.
        submit(login, mobile, "NO-SUCH-CODE");
        Intent next = nextScreen(login, 30000);
        // The main screen is built from the intent the login screen started, as Android would
        // build it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The default proxy selector, the active network and online() are all restored before the
        // pause and resume, which lets the screen reach the backend.
        ProxySelector.setDefault(DIRECT);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
        online();
        main.pause().resume();
        // The sync that follows the attempt finds no account for the number.
        waitUntil(() -> ShadowToast.showedToast("User not found. Please register first."), 30000);
        // After the refusal the in-progress flag is cleared, yet the pending flag and the promo
        // stay saved, no success toast was shown and the backend has no account.
        assertFalse(main.get().isOfflineLoginInProgress);
        assertTrue(prefs().getBoolean("OFFLINE_LOGIN_PENDING", false));
        assertEquals("NO-SUCH-CODE", prefs().getString("PENDING_PROMO_CODE", null));
        assertFalse(ShadowToast.showedToast("Synced!"));
        assertNull(backendUser(mobile));
    }
}
