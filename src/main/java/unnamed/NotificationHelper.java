/*
 * Builds and posts app notifications and holds thin wrappers over newer platform calls.
 * showNotification and showNotificationWithExtras ensure the update channel exists, download an
 * optional photo, build the tap Intent and post through NotificationManagerCompat under the caller's request code.
 * getBrandName feeds the channel name and description. saveFcmToken starts a background sync only
 * when the token differs from the one saved in AppPrefs. Nearly every method swallows all
 * Throwables and either returns a fallback or does nothing.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.example.chitraiptv.MainActivity;
import com.example.chitraiptv.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.net.ssl.HttpsURLConnection;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScopeKt;

public abstract class NotificationHelper {
    /**
     * The BRAND_NAME preference is passed through StringHelper.trim. The built-in default is
     * returned when the stored value is empty, the result is empty, or any step throws.
     */
    public static final String getBrandName(Context context) {
        String brandName = "Chitra";
        try {
            String storedBrand = context.getSharedPreferences("AppPrefs", 0).getString("BRAND_NAME", "");
            if (storedBrand == null) {
                storedBrand = null;
            } else {
                storedBrand = StringHelper.trim(storedBrand).toString();
            }
            if (storedBrand != null) {
                brandName = storedBrand;
            }
            return brandName.length() == 0 ? "Chitra" : brandName;
        } catch (Throwable th) {
            return "Chitra";
        }
    }

    /**
     * Only acts on API 26 and later, where notification channels exist. Any failure is swallowed,
     * so callers go on even if no channel was made.
     */
    public static final void createUpdateChannel(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                Object systemService = context.getSystemService("notification");
                NotificationManager notificationManager = null;
                if (systemService instanceof NotificationManager) {
                    notificationManager = (NotificationManager) systemService;
                }
                if (notificationManager != null) {
                    NotificationChannel oldChannel = notificationManager.getNotificationChannel("chitra_updates");
                    // An app cannot raise the importance of a channel it already created. So an
                    // old channel at importance 3 is deleted here. A channel created again under a
                    // deleted id gets its old settings back, so notices go to a channel of their
                    // own id at importance 4.
                    if (oldChannel != null && oldChannel.getImportance() == 3) {
                        notificationManager.deleteNotificationChannel("chitra_updates");
                    }
                    // The channel is created only when absent, so user changes to an existing
                    // channel at any other importance are kept.
                    if (notificationManager.getNotificationChannel("chitra_updates_high") == null) {
                        final String channelName = getBrandName(context).concat(" Updates");
                        NotificationChannel newChannel = new NotificationChannel("chitra_updates_high", channelName, 4);
                        newChannel.setDescription("Notices and app updates from ".concat(getBrandName(context)));
                        notificationManager.createNotificationChannel(newChannel);
                    }
                }
            }
        } catch (Throwable th) {
        }
    }

    public static final Bitmap downloadBitmap(String urlString) {
        if (urlString != null && !StringHelper.isBlank(urlString) && (StringUtilsKt.startsWith(urlString, "http://", false) || StringUtilsKt.startsWith(urlString, "https://", false))) {
            HttpURLConnection httpURLConnection = null;
            Bitmap bitmap = null;
            try {
                URL url = new URL(urlString);
                if (StringUtilsKt.equalsIgnoreCase(url.getProtocol(), "https")) {
                    URLConnection connection = url.openConnection();
                    httpURLConnection = (HttpsURLConnection) connection;
                } else {
                    URLConnection connection = url.openConnection();
                    httpURLConnection = (HttpURLConnection) connection;
                }
                // Each of connect and read may block for up to 5 seconds, so this call can hold
                // the calling thread about 10 seconds in total.
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setReadTimeout(5000);
                httpURLConnection.setInstanceFollowRedirects(true);
                // Only a 200 response is decoded. Other codes, decode failures and exceptions all
                // give null, and the connection is always disconnected in finally.
                if (httpURLConnection.getResponseCode() == 200) {
                    bitmap = BitmapFactory.decodeStream(httpURLConnection.getInputStream());
                }
            } catch (Throwable th) {
            } finally {
                if (httpURLConnection != null) {
                    try {
                        httpURLConnection.disconnect();
                    } catch (Throwable th2) {
                    }
                }
            }
            return bitmap;
        }
        return null;
    }

    public static final void showNotificationWithExtras(Context context, final String title, final String body, final int requestCode, final String photoUrl, String pushType, String chatUrl) {
        boolean canNotify;
        try {
            // Below API 33 posting needs no runtime permission. On 33 and later POST_NOTIFICATIONS
            // must be granted, and an exception there counts as not allowed.
            canNotify = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable th) {
            canNotify = false;
        }
        if (canNotify) {
            try {
                createUpdateChannel(context);
                final Intent intent = new Intent(context, MainActivity.class);
                // Fixed launch flags for MainActivity.
                intent.setFlags(603979776);
                intent.putExtra("notice_title", title);
                intent.putExtra("notice_body", body);
                intent.putExtra("push_type", pushType);
                // Chat and photo extras are added only when present, so the receiver can tell a
                // missing value by the absent key.
                if (chatUrl != null && !StringHelper.isBlank(chatUrl)) {
                    intent.putExtra("chat_url", chatUrl);
                }
                if (photoUrl != null && !StringHelper.isBlank(photoUrl)) {
                    intent.putExtra("notice_photo_url", photoUrl);
                }
                // requestCode is used both for the PendingIntent and as the notification id at the
                // end. A later call with the same code replaces the earlier notification and its
                // Intent.
                final PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, 201326592);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "chitra_updates_high");
                builder.setSmallIcon(R.drawable.app_logo);
                builder.setContentTitle(title);
                builder.setContentText(body);
                builder.setContentIntent(contentIntent);
                builder.setAutoCancel(true);
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                // The photo download runs here on the calling thread before posting. Any failure
                // falls back to the text style below, not to an error.
                final Bitmap bitmap = downloadBitmap(photoUrl);
                if (bitmap != null) {
                    builder.setLargeIcon(bitmap);
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(body));
                } else {
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
                }
                // Any exception while building or posting is swallowed, so a failed notification
                // is silent.
                NotificationManagerCompat.from(context).notify(requestCode, builder.build());
            } catch (Throwable th) {
            }
        }
    }

    public static void showNotification(Context context, String title, String body, int requestCode, String photoUrl, int defaultsMask) {
        // Bit 8 of defaultsMask drops the photo. Example: defaultsMask=8 posts without photoUrl, defaultsMask=0 passes photoUrl on. Push
        // type is always "notice" with no chat URL.
        showNotificationWithExtras(context, title, body, requestCode, (defaultsMask & 8) != 0 ? null : photoUrl, "notice", null);
    }

    public static Intent registerReceiverCompat(final Context context, final BroadcastReceiver broadcastReceiver, final IntentFilter intentFilter, int flags) {
        // When bit 4 of flags is set, the receiver is registered with the permission string from ReceiverPermission.obtainAndCheck
        // and no flags. Otherwise it is registered with flags 0. Example: flags=4 takes the first
        // path, and flags=0 or 1 takes the second.
        if ((flags & 4) != 0) {
            return context.registerReceiver(broadcastReceiver, intentFilter, ReceiverPermission.obtainAndCheck(context), null);
        }
        return context.registerReceiver(broadcastReceiver, intentFilter, null, null, 0);
    }

    public static float getHorizontalScrollFactor(ViewConfiguration viewConfiguration) {
        return viewConfiguration.getScaledHorizontalScrollFactor();
    }

    public static float getVerticalScrollFactor(ViewConfiguration viewConfiguration) {
        return viewConfiguration.getScaledVerticalScrollFactor();
    }

    public static void setBadgeIconTypeCompat(Notification.Builder builder, int iconType) {
        builder.setBadgeIconType(iconType);
    }

    public static void setColorizedCompat(Notification.Builder builder, boolean colorize) {
        builder.setColorized(colorize);
    }

    /**
     * Creates a platform builder bound to channel id channelId.
     */
    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static void setGroupAlertBehaviorCompat(Notification.Builder builder) {
        // Always passes 0. There is no parameter to choose another behaviour.
        builder.setGroupAlertBehavior(0);
    }

    public static Intent registerReceiverRaw(final Context context, final BroadcastReceiver broadcastReceiver, final IntentFilter intentFilter, int flags) {
        // Unlike registerReceiverCompat, flags is passed straight through as the registration flags.
        return context.registerReceiver(broadcastReceiver, intentFilter, null, null, flags);
    }

    public static void setSettingsTextCompat(Notification.Builder builder) {
        builder.setSettingsText(null);
    }

    public static void setShortcutIdCompat(Notification.Builder builder) {
        builder.setShortcutId(null);
    }

    public static void setTimeoutAfterCompat(Notification.Builder builder) {
        builder.setTimeoutAfter(0L);
    }

    public static final void saveFcmToken(Context context, String tokenSyncUrl, String droidToken, String token) {
        try {
            // Does nothing if the sync URL or the token is empty. A null argument throws here and
            // is swallowed by the catch below.
            if (tokenSyncUrl.length() != 0 && token.length() != 0) {
                SharedPreferences prefs = context.getSharedPreferences("AppPrefs", 0);
                // Skips the sync when the token matches LAST_SENT_FCM_TOKEN, so repeated calls
                // with the same token start no work.
                if (!RequestSigner.areEqual(prefs.getString("LAST_SENT_FCM_TOKEN", ""), token)) {
                    CoroutineContext baseContext = DispatcherHolder.io;
                    // The scope is built from DispatcherHolder.io, adding a new Job only when that
                    // context lacks one. AppBackgroundTask gets the preferences and
                    // both tokens.
                    CoroutineLauncher.launch(CoroutineScopeKt.CoroutineScope(baseContext), null,
                            new AppBackgroundTask(prefs, tokenSyncUrl, droidToken, token, null, 0), 3);
                }
            }
        } catch (Throwable th) {
        }
    }

    public static void setTooltipTextCompat(MenuItem menuItem, CharSequence tooltipText) {
        menuItem.setTooltipText(tooltipText);
    }

    public static void setContentDescriptionCompat(MenuItem menuItem, CharSequence contentDescription) {
        menuItem.setContentDescription(contentDescription);
    }

    public static void setIconTintListCompat(MenuItem menuItem, ColorStateList tint) {
        menuItem.setIconTintList(tint);
    }

    public static void setIconTintModeCompat(MenuItem menuItem, PorterDuff.Mode mode) {
        menuItem.setIconTintMode(mode);
    }

    public static void setNumericShortcutCompat(MenuItem menuItem, char numericChar, int numericModifiers) {
        menuItem.setNumericShortcut(numericChar, numericModifiers);
    }

    public static void setAlphabeticShortcutCompat(MenuItem menuItem, char alphaChar, int alphaModifiers) {
        menuItem.setAlphabeticShortcut(alphaChar, alphaModifiers);
    }

    /**
     * Replaces an existing target. Only IOException becomes false; any other exception from
     * Files.move reaches the caller.
     */
    public static boolean moveFile(File source, File target) {
        try {
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static Icon createAdaptiveIcon(Bitmap bitmap) {
        return Icon.createWithAdaptiveBitmap(bitmap);
    }
}
