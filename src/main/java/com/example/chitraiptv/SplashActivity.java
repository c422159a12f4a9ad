/*
 * Launcher screen: shows the app logo, and after DelayedActionLambda's splash delay routes to
 * MainActivity when a mobile number is saved, else to LoginActivity, in a new task that carries
 * this screen's extras over.
 */
package com.example.chitraiptv;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import unnamed.CoroutineLauncher;
import unnamed.DelayedActionLambda;

public final class SplashActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Case 4 waits 2 s, reads USER_MOBILE on the IO dispatcher and starts the next screen.
        CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(this), null, new DelayedActionLambda(this, 4), 3);
    }
}
