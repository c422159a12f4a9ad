/*
 * Turns incoming push messages into local notifications and forwards refreshed push tokens. It
 * resolves title, body, type, image and link, reading the notification payload first and the data
 * map second, then hands them to NotificationHelper. onNewToken stores a new token in AppPrefs and
 * registers it together with the saved mobile number and device id.
 */
package com.example.chitraiptv;

import android.content.SharedPreferences;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

import unnamed.NotificationHelper;

public final class ChitraFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage message) {
        try {
            HashMap data = new HashMap(message.getData());
            RemoteMessage.Notification notification = message.getNotification();
            String title;
            // The title falls back from the notification payload to the data title, and then to
            // the app label.
            if (notification == null || (title = notification.getTitle()) == null) {
                title = (String) data.get("title");
                if (title == null) {
                    title = NotificationHelper.getBrandName(this);
                }
            }
            String body;
            // The body tries the notification body, then the data body, then the data message; a
            // data-only message with just message set uses that text.
            if (notification == null || (body = notification.getBody()) == null) {
                body = (String) data.get("body");
                if (body == null) {
                    body = (String) data.get("message");
                    if (body == null) {
                        body = "";
                    }
                }
            }
            // A message with no body text at all produces no notification.
            if (body.length() == 0) {
                return;
            }
            String rawType = (String) data.get("type");
            String type = rawType == null ? "notice" : rawType;
            // The type maps to a numeric id: version gives 1002, package gives 1003, and anything
            // else, including the default notice, gives 1001.
            int notificationId = type.equals("version") ? 1002 : type.equals("package") ? 1003 : 1001;
            String imageUrl = (String) data.get("image");
            // The image URL from data wins; the notification's image is used only when data has
            // none.
            if (imageUrl == null) {
                if (notification != null) {
                    String notificationImageUrl = notification.getImageUrl() != null ? notification.getImageUrl().toString() : null;
                    Uri imageUri = null;
                    if (notificationImageUrl != null) {
                        imageUri = Uri.parse(notificationImageUrl);
                    }
                    if (imageUri != null) {
                        imageUrl = imageUri.toString();
                    }
                }
            }
            NotificationHelper.showNotificationWithExtras(this, title, body, notificationId, imageUrl, type, (String) data.get("url"));
        } catch (Throwable th) {
        }
    }

    @Override
    public final void onNewToken(String token) {
        try {
            SharedPreferences sp = getSharedPreferences("AppPrefs", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("FCM_TOKEN", token).apply();
            String mobile = sp.getString("USER_MOBILE", "");
            if (mobile == null) {
                mobile = "";
            }
            String deviceId = sp.getString("DEVICE_UUID", "");
            NotificationHelper.saveFcmToken(this, mobile, deviceId == null ? "" : deviceId, token);
        } catch (Throwable th) {
        }
    }
}
