/*
 * Broadcast receiver whose only step on each delivery is comparing the intent's action with the
 * system boot-completed action.
 */
package com.example.chitraiptv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.RuntimeChecks;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        RuntimeChecks.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED");
    }
}
