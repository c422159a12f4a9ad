/*
 * Jobs: notices from the sync (notice dialog, notice bar, announcements), intents into MainActivity,
 * push messages and push tokens (ChitraFirebaseMessagingService called as Android calls it), and the
 * package notifications after a sync; then the rules they rest on.
 */
package com.example.chitraiptv;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import unnamed.StreamMonitorLambda;

import static com.example.chitraiptv.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test reads notifications back by id through the NotificationManager shadow; the assertions
 * expect 1001, 1002 or 1003 depending on the message type.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesPushTest {
    @Before
    public void setUp() {
        // The runtime permission for posting notifications is granted before any test code runs.
        shadowOf(app()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // The flag is set through a static call on MainActivity, so it is reset here; otherwise a
        // sync from an earlier test would count as done.
        MainActivity.setInitialSyncComplete(false);
    }

    @Test
    public void syncShowsTheFirstNoticeOnceTheNoticeBarAndAnnouncements() {
        // Because the screen starts offline no sync has run yet, so the notice is only pending and
        // no dialog exists.
        ActivityController<MainActivity> c = startOffline();
        MainActivity a = c.get();
        assertTrue("no notice before the first sync", a.isPendingNotice);
        assertNull(a.noticeDialog);
        online();
        // After online(), the pause and resume give the screen the lifecycle step on which the
        // test waits for the first sync.
        c.pause().resume();
        waitUntil(() -> a.noticeDialog != null, 60000);
        List<String> texts = texts(a.noticeDialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Maintenance", "Server maintenance on Friday 02:00-03:00.", "Close")));
        // The notice's photo is found by its content description, and a click on it opens the
        // image dialog.
        View photo = find(a.noticeDialog.getWindow().getDecorView(), "Notice photo");
        photo.performClick();
        assertTrue(a.imageDialog.isShowing());
        a.imageDialog.dismiss();
        find(a.noticeDialog.getWindow().getDecorView(), "Close").performClick();
        // runFor lets the work posted by Close run before the dialog field is checked for null.
        runFor(200);
        assertNull(a.noticeDialog);
        TextView bar = a.findViewById(R.id.scrollingNoticeText);
        assertEquals(View.VISIBLE, a.findViewById(R.id.scrollingNoticeBar).getVisibility());
        assertEquals("Welcome to the stand-in server. All streams are test streams.", bar.getText().toString());

        // The second sync brings back the same notice, which must not open a dialog again.
        syncAgain(a);
        assertNull("the same notice is not shown twice", a.noticeDialog);

        // The notices button opens a dialog of cards that mixes the package warning with the
        // notices from the sync.
        a.findViewById(R.id.btnNotices).performClick();
        List<String> cards = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(cards.toString(), cards.containsAll(List.of("Announcements", "\u26A0\uFE0F Package Expiring Soon", "Maintenance", "New channels")));
        // The expiry date inside the card changes from run to run, so only the start of the text
        // is checked.
        assertTrue(cards.toString(), cards.stream().anyMatch(t -> t.startsWith("Your Free Trial package expires in 2 days (")));
    }

    @Test
    public void noticeBarHidesAfterItsSecondsInLandscapeAndReturnsEveryInterval() {
        ActivityController<MainActivity> c = startOffline();
        MainActivity a = c.get();
        // The landscape qualifier together with configurationChange moves the running screen to
        // landscape, and the bar timing checked below is the one used in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        assertTrue(a.isLandscape);
        View bar = a.findViewById(R.id.scrollingNoticeBar);
        online();
        c.pause().resume();
        waitUntil(() -> bar.getVisibility() == View.VISIBLE, 60000);
        // 16 s of looper time goes past the bar's show time.
        runFor(16000);
        assertEquals("hidden after NOTICE_SHOW_SECONDS", View.GONE, bar.getVisibility());
        int step = 0;
        // The loop steps the looper 5 s at a time, 12 steps a minute, for at most 31 minutes, and
        // stops at the first step after which the bar is visible; step then holds the number of
        // steps taken.
        for (; step < 31 * 12 && bar.getVisibility() != View.VISIBLE; step++) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
        // More than 28 minutes of steps must have passed; for example, a return at 30 minutes
        // gives 360 steps against a bound of 336.
        assertTrue("not before the interval", step > 28 * 12);
        assertEquals("shown again after NOTICE_INTERVAL_MINUTES", View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void intentsOpenNoticeImageOrSupportChatAndAnEmptyOneTheStoredNotice() {
        online();
        prefs().edit().putString("USER_MOBILE", newAccount()).commit();
        // The title has spaces around it, and the exact contains check below holds only if the
        // dialog shows it trimmed.
        Intent notice = new Intent(app(), MainActivity.class)
                .putExtra("notice_title", " Maintenance ").putExtra("notice_body", "Server maintenance on Friday 02:00-03:00.");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, notice).setup();
        MainActivity a = c.get();
        // The dialog opened from the intent is kept so it can be compared by identity later.
        Dialog shown = a.noticeDialog;
        assertTrue(texts(shown.getWindow().getDecorView()).contains("Maintenance"));
        // The wait is for the first sync to finish and store the notice list, so that the empty
        // intent after it has a stored notice to fall back on.
        waitUntil(() -> AppData.INSTANCE.isInitialSyncComplete() && prefs().contains("MULTI_NOTICES"), 60000);
        // An intent without extras would show the stored notice, but since that notice equals the
        // one already shown from the intent, the same dialog object stays.
        c.newIntent(new Intent(app(), MainActivity.class));
        assertSame("the stored notice equal to the intent's is not shown again", shown, a.noticeDialog);

        c.newIntent(new Intent(app(), MainActivity.class).putExtra("image", "https://portal.example/logo/photo.png"));
        assertTrue(a.imageDialog.isShowing());

        // With type chat_reply and url, the chat screen is started with that URL and the Support
        // Chat title.
        c.newIntent(new Intent(app(), MainActivity.class).putExtra("type", "chat_reply").putExtra("url", "https://streambox.example/chat.php?id=7"));
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals("Support Chat", chat.getStringExtra("EXTRA_TITLE"));
        assertEquals("https://streambox.example/chat.php?id=7", chat.getStringExtra("EXTRA_URL"));
        // With push_type and chat_url instead, the given URL is not used; the chat gets the
        // support page built from the saved mobile.
        c.newIntent(new Intent(app(), MainActivity.class).putExtra("push_type", "chat_reply").putExtra("chat_url", "https://other.example/chat"));
        assertEquals("https://streambox.example/support.php?mobile=" + AppData.INSTANCE.getUserMobile(),
                shadowOf(a).getNextStartedActivity().getStringExtra("EXTRA_URL"));

        // Removing the key of the last shown notice makes the stored notice count as new, so an
        // empty intent now opens a new dialog for it.
        prefs().edit().remove("LAST_SHOWN_NOTICE_DETAIL_KEY").commit();
        c.newIntent(new Intent(app(), MainActivity.class));
        assertNotSame(shown, a.noticeDialog);
        assertTrue(texts(a.noticeDialog.getWindow().getDecorView()).contains("Maintenance"));
    }

    @Test
    public void pushMessageNotifiesAndItsTapOpensTheNotice() {
        // The channel an earlier version made at the default importance.
        notifications().createNotificationChannel(new NotificationChannel("chitra_updates", "Updates", NotificationManager.IMPORTANCE_DEFAULT));
        // setupService creates the service through its lifecycle, so these calls reach it the way
        // Android's would.
        ChitraFirebaseMessagingService service = Robolectric.setupService(ChitraFirebaseMessagingService.class);
        // A null title puts no notification keys in the bundle, so the title, body and image all
        // come from the data map.
        service.onMessageReceived(push(null, null, "title", "Tonight", "body", "Cup final at 9", "type", "version",
                "image", "https://portal.example/logo/final.png"));
        // Type version is expected under id 1002.
        Notification n = shadowOf(notifications()).getNotification(1002);
        // The notification goes on the high-importance channel, even though the default-importance
        // channel is already there.
        assertEquals("chitra_updates_high", n.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications().getNotificationChannel(n.getChannelId()).getImportance());
        assertEquals("Tonight", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Cup final at 9", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull("big picture", n.extras.get(Notification.EXTRA_PICTURE));

        // The intent saved in the content PendingIntent is the one a tap would send, and starting
        // MainActivity with it must open a dialog with the same title and body.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        MainActivity a = start(MainActivity.class, tap);
        List<String> texts = texts(a.noticeDialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Tonight", "Cup final at 9")));
    }

    @Test
    public void pushTitleAndBodyFallBackInOrderAndTheTypePicksTheId() {
        // The brand is saved so the title fallback in the third message can be checked.
        prefs().edit().putString("BRAND_NAME", "Nova").commit();
        ChitraFirebaseMessagingService service = Robolectric.setupService(ChitraFirebaseMessagingService.class);
        // The notification keys win over the data keys, and type package gives id 1003.
        service.onMessageReceived(push("N title", "N body", "title", "D title", "body", "D body", "type", "package"));
        assertNotification(1003, "N title", "N body");
        // Without notification keys the data title and body are used, with body chosen ahead of
        // message; no type gives id 1001.
        service.onMessageReceived(push(null, null, "title", "D title", "body", "D body", "message", "D message"));
        assertNotification(1001, "D title", "D body");
        // With only a message, the title falls back to the saved brand and the body to the
        // message; type promo also gives id 1001.
        service.onMessageReceived(push(null, null, "message", "Only message", "type", "promo"));
        assertNotification(1001, "Nova", "Only message");
        // Everything is cancelled so that the count below sees only the next message.
        notifications().cancelAll();
        // A title with neither a body nor a message posts nothing.
        service.onMessageReceived(push(null, null, "title", "No body", "type", "version"));
        assertEquals("no body, no notification", 0, shadowOf(notifications()).size());
    }

    @Test
    public void newPushTokenIsSavedAndRegistered() {
        String mobile = newAccount();
        // nanoTime makes this token differ from any token the backend stored in earlier runs.
        String token = "token-" + System.nanoTime();
        // The device UUID is built from the number, so the backend's record can be matched to this
        // account.
        prefs().edit().putString("USER_MOBILE", mobile).putString("DEVICE_UUID", "device-" + mobile).commit();
        Robolectric.setupService(ChitraFirebaseMessagingService.class).onNewToken(token);
        assertEquals(token, prefs().getString("FCM_TOKEN", null));
        // The token is saved to prefs at once, but it is sent in the background, so the test waits
        // for LAST_SENT_FCM_TOKEN to match it.
        waitUntil(() -> token.equals(prefs().getString("LAST_SENT_FCM_TOKEN", null)), 30000);
        String stored = backend("register_fcm_token");
        assertTrue(stored, stored.contains(token) && stored.contains("device-" + mobile));
    }

    @Test
    public void syncAfterARenewalPostsThePackageNotification() {
        online();
        // An old saved expiry and a reminder time of now mean the sync's new expiry is expected to
        // bring the renewed notice and not a reminder.
        prefs().edit().putString("USER_MOBILE", newAccount()).putString("USER_EXPIRY_DATE", "2024-01-01 00:00:00")
                .putLong("LAST_RENEW_REMINDER_TIME", System.currentTimeMillis()).commit();
        start(MainActivity.class, new Intent(app(), MainActivity.class));
        waitUntil(() -> shadowOf(notifications()).getNotification(1003) != null, 60000);
        Notification n = shadowOf(notifications()).getNotification(1003);
        assertEquals("\uD83D\uDD04 Orbit Package Renewed", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Your Free Trial package is active until "));
    }

    @Test
    public void packageNotificationsFollowTheSavedAndNewExpiry() {
        // With an empty saved mobile, the package data is fed in by hand through afterSync.
        prefs().edit().putString("USER_MOBILE", "").commit();
        MainActivity a = start(MainActivity.class, new Intent(app(), MainActivity.class));
        long now = System.currentTimeMillis();
        // A reminder time of now keeps reminders out of the first five checks.
        prefs().edit().putLong("LAST_RENEW_REMINDER_TIME", now).commit();
        // With no saved expiry and a far-off new one, nothing is posted.
        assertEquals(null, afterSync(a, "Basic", "", "2099-01-01"));
        // A saved value of Lifetime followed by a real expiry gives the Activated title.
        assertEquals("\u2705 Orbit Package Activated", afterSync(a, "Basic", "Lifetime", "2099-01-01"));
        // A new expiry one day later than the saved one gives the Renewed title.
        assertEquals("\uD83D\uDD04 Orbit Package Renewed", afterSync(a, "Basic", "2098-12-31", "2099-01-01"));
        assertEquals("no change, no notice", null, afterSync(a, "Basic", "2099-01-01", "2099-01-01"));
        // An expiry already past gives the Expired title, even though the saved and new values are
        // equal.
        assertEquals("\u26A0\uFE0F Orbit Package Expired", afterSync(a, "Basic", "2024-01-31", "2024-01-31"));

        // A reminder time of 0 lets a reminder be posted now.
        prefs().edit().putLong("LAST_RENEW_REMINDER_TIME", 0L).commit();
        // The expiry is set 36 hours ahead, in the same pattern as the saved expiry.
        String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(now + 36 * 3600_000L));
        assertEquals("\u23F0 Orbit Renew Reminder", afterSync(a, "Basic", "", tomorrow));
        assertTrue(text(1003).startsWith("Your Basic package expires tomorrow ("));
        // The first reminder must have updated the reminder time, so a second sync right away
        // posts nothing.
        assertEquals("at most one reminder in 12 hours", null, afterSync(a, "Basic", "", tomorrow));
    }

    /** Signed in with a new account, started while the device has no network (so no sync yet). */
    private static ActivityController<MainActivity> startOffline() {
        prefs().edit().putString("USER_MOBILE", newAccount()).commit();
        // setup runs create, start and resume; with the device offline, no sync reaches the
        // screen.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
    }

    /** Runs the post-sync step as ApiDataFetcher does; the title of the package notification, or null. */
    private static String afterSync(MainActivity a, String packageName, String savedExpiry, String newExpiry) {
        // Everything is cancelled first, so a null result means this step posted no package
        // notification.
        notifications().cancelAll();
        a.selectedCategory = packageName;
        // The new expiry goes into planType and the package into selectedCategory before the step
        // runs.
        a.planType = newExpiry;
        // The step is built with the screen, the package, the saved expiry, two fresh boolean
        // refs, null and 0.
        StreamMonitorLambda step = new StreamMonitorLambda(a, packageName, savedExpiry, new Ref.BooleanRef(), new Ref.BooleanRef(), null, 0);
        try {
            // runBlocking runs the coroutine body on this thread until it is done, so whatever it
            // posts is there when the call returns.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, step);
        } catch (InterruptedException e) {
            // The checked interruption is turned into a test failure.
            throw new AssertionError(e);
        }
        Notification n = shadowOf(notifications()).getNotification(1003);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** Waits for a second sync to reach the screen (it restarts the notice timer). */
    private static void syncAgain(MainActivity a) {
        // The current timer job is kept, because a sync that reaches the screen replaces it, so a
        // different object shows the sync has landed.
        Object timer = a.noticeTimerJob;
        a.syncPlaylist();
        waitUntil(() -> a.noticeTimerJob != timer, 60000);
        // 500 ms more lets the screen run the work it posted after the new timer.
        runFor(500);
    }

    /** A push message as Firebase hands it to the service: notification keys and a data map. */
    private static RemoteMessage push(String title, String body, String... data) {
        Bundle bundle = new Bundle();
        if (title != null) {
            // RemoteMessage reads its notification title and body from these gcm.n keys; with
            // title null the message has no notification part.
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
            bundle.putString("gcm.n.e", "1");
        }
        // The data arrives as key, value pairs, so an odd count would throw on data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private static void assertNotification(int id, String title, String body) {
        Notification n = shadowOf(notifications()).getNotification(id);
        assertNotNull("notification " + id, n);
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(body, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Cancelling after each check means the next check sees only the next message.
        notifications().cancelAll();
    }

    private static String text(int id) {
        // If no notification has this id, getNotification returns null and this throws.
        return shadowOf(notifications()).getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The walk is depth-first with the parent before its children, and only non-empty texts are
     * collected.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The view with this content description or text. */
    private static View find(View root, String label) {
        // String.valueOf turns a null content description into "null", and contentEquals compares
        // the text without converting it to a String first.
        return findView(root, view -> label.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && label.contentEquals(((TextView) view).getText()));
    }
}
