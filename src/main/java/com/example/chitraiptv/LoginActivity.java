/*
 * Login screen that either forwards an already logged-in user straight to MainActivity or shows
 * the form. onCreate binds the mobile, promo, button and progress views and attaches
 * LoginClickListener. saveLoginState records the login in AppPrefs and continues with
 * LoginSuccessLambda on another dispatcher, returning the suspended marker or Unit.
 */
package com.example.chitraiptv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import unnamed.BaseActivity;
import kotlinx.coroutines.BuildersKt;
import unnamed.DelayHelper;
import unnamed.DispatcherHolder;
import unnamed.LoginClickListener;
import unnamed.LoginSuccessLambda;
import kotlin.jvm.internal.Intrinsics;
import unnamed.StringHelper;
import kotlin.Unit;

public final class LoginActivity extends BaseActivity {
    public Button loginButton;
    public EditText mobileInput;
    public ProgressBar progressBar;
    public EditText promoInput;
    public static final int STATE_DEFAULT = 0;
    public CharSequence buttonText = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras from the launching intent are copied onto the forwarding intent, and finish
        // removes this screen from the back stack.
        if (getSharedPreferences("AppPrefs", 0).getBoolean("IS_LOGGED_IN", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            Intent current = getIntent();
            if (current != null) {
                Bundle extras = current.getExtras();
                if (extras != null) {
                    intent.putExtras(extras);
                }
            }
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        DelayHelper.applyLogo((ImageView) findViewById(R.id.loginLogo));
        TextView welcomeText = (TextView) findViewById(R.id.loginWelcomeText);
        String brandText = "";
        // A missing, blank or unreadable BRAND_NAME falls back to Nova; for example, a stored
        // value of two spaces trims to empty and also shows Nova.
        try {
            SharedPreferences sp = getSharedPreferences("AppPrefs", 0);
            String brand = sp.getString("BRAND_NAME", "");
            String trimmed = (brand == null ? null : StringHelper.trim(brand).toString());
            if (trimmed == null) {
                trimmed = "";
            }
            brandText = trimmed;
            if (brandText.length() == 0) {
                brandText = "Nova";
            }
        } catch (Throwable th) {
            brandText = "Nova";
        }
        welcomeText.setText("Welcome to " + brandText);
        View mobileView = findViewById(R.id.mobileInput);
        this.mobileInput = (EditText) mobileView;
        View promoView = findViewById(R.id.promoInput);
        this.promoInput = (EditText) promoView;
        View buttonView = findViewById(R.id.loginBtn);
        this.loginButton = (Button) buttonView;
        View progressView = findViewById(R.id.loginProgress);
        this.progressBar = (ProgressBar) progressView;
        Button labelButton = this.loginButton;
        // A layout lacking loginBtn makes this check throw, instead of failing later with a null
        // dereference.
        if (labelButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loginBtn");
            throw null;
        }
        // The inflated label is kept in buttonText before the click listener is attached.
        CharSequence text = labelButton.getText();
        this.buttonText = text;
        Button listenerButton = this.loginButton;
        if (listenerButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loginBtn");
            throw null;
        }
        listenerButton.setOnClickListener(new LoginClickListener(this, 0));
    }

    /**
     * Continuation-passing method: completion receives the result if the follow-up work suspends.
     */
    public final Object saveLoginState(String mobile, String promo, boolean offlinePending, Continuation completion) {
        SharedPreferences sp = getSharedPreferences("AppPrefs", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IS_LOGGED_IN", true);
        editor.putString("USER_MOBILE", mobile);
        // The promo is stored only when non-empty, and neither flag is cleared here, so earlier
        // PENDING_PROMO_CODE or OFFLINE_LOGIN_PENDING values stay in place.
        if (promo.length() > 0) {
            editor.putString("PENDING_PROMO_CODE", promo);
        }
        if (offlinePending) {
            editor.putBoolean("OFFLINE_LOGIN_PENDING", true);
        }
        // apply writes to disk asynchronously, but the in-memory preferences already hold the
        // values when the follow-up code runs.
        editor.apply();
        // LoginSuccessLambda receives offlinePending and runs on DispatcherHolder.main
        // through BuildersKt.withContext.
        Object result = BuildersKt.withContext(DispatcherHolder.main, new LoginSuccessLambda(this, offlinePending, null), completion);
        Object suspendedMarker = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If that call suspended, the marker is passed up so the caller suspends too; otherwise
        // the method completes with Unit.
        if (result == suspendedMarker) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
