/*
 * Broadcast receiver whose only step on each delivery is comparing the intent's action with the
 * system boot-completed action.
 */
package com.example.chitraiptv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED");
    }
}
