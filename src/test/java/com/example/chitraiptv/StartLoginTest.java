/*
 * Job: start and log in (Splash -> Login -> Main) against the backend stand-in.
 */
package com.example.chitraiptv;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.example.chitraiptv.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
    @Test
    public void newUserSeesLoginForm() {
        Activity splash = start(SplashActivity.class, new Intent(app(), SplashActivity.class));
        Activity next = follow(splash, 10000);
        assertTrue(next instanceof LoginActivity);
        TextView welcome = next.findViewById(R.id.loginWelcomeText);
        assertTrue(welcome.getText().toString().startsWith("Welcome to "));
    }
}
