/*
 * Click listener of the login button, picked by the id given at construction (0 = log in). It
 * checks the mobile number with the rule MainActivity applies (01, then 3-9, then eight digits),
 * locks the form and shows the progress, and runs registerMobile on the IO dispatcher. What
 * follows is registerMobile's: saveLoginState and LoginSuccessLambda on success or offline, or
 * SuspendTask case 3, which restores the form, on a server error.
 */
package unnamed;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import com.example.chitraiptv.LoginActivity;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final int id;

    public LoginClickListener(LoginActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final void onClick(View view) {
        final String mobile = StringHelper.trim(activity.mobileInput.getText()).toString();
        final String promo = StringHelper.trim(activity.promoInput.getText()).toString();
        if (!mobile.matches("^01[3-9]\\d{8}$")) {
            activity.mobileInput.setError("Enter a valid 11-digit mobile number (01XXXXXXXXX)");
            activity.mobileInput.requestFocus();
            return;
        }
        activity.loginButton.setEnabled(false);
        activity.loginButton.setText("Logging in...");
        activity.mobileInput.setEnabled(false);
        activity.promoInput.setEnabled(false);
        activity.progressBar.setVisibility(View.VISIBLE);
        Function2<CoroutineScope, Continuation<Object>, Object> register =
                (scope, completion) -> CoroutineTaskKt.registerMobile(activity, mobile, promo, completion);
        CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(activity), Dispatchers.getIO(), register, 2);
    }
}
