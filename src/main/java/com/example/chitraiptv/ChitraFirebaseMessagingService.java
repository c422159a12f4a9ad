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
            String str2;
            // The title falls back from the notification payload to the data title, and then to
            // the app label.
            if (notification == null || (str2 = notification.getTitle()) == null) {
                str2 = (String) data.get("title");
                if (str2 == null) {
                    str2 = NotificationHelper.getBrandName(this);
                }
            }
            RemoteMessage.Notification notification2 = message.getNotification();
            String m2;
            // The body tries the notification body, then the data body, then the data message; a
            // data-only message with just message set uses that text.
            if (notification2 == null || (m2 = notification2.getBody()) == null) {
                m2 = (String) data.get("body");
                if (m2 == null) {
                    m2 = (String) data.get("message");
                    if (m2 == null) {
                        m2 = "";
                    }
                }
            }
            // A message with no body text at all produces no notification.
            if (m2.length() == 0) {
                return;
            }
            String str5 = (String) data.get("type");
            String type = str5 == null ? "notice" : str5;
            // The type maps to a numeric id: version gives 1002, package gives 1003, and anything
            // else, including the default notice, gives 1001.
            int i = type.equals("version") ? 1002 : type.equals("package") ? 1003 : 1001;
            String str7 = (String) data.get("image");
            // The image URL from data wins; the notification's image is used only when data has
            // none.
            if (str7 == null) {
                RemoteMessage.Notification notification3 = message.getNotification();
                if (notification3 != null) {
                    String str8 = notification3.getImageUrl() != null ? notification3.getImageUrl().toString() : null;
                    Uri uri3 = null;
                    if (str8 != null) {
                        uri3 = Uri.parse(str8);
                    }
                    if (uri3 != null) {
                        str7 = uri3.toString();
                    }
                }
            }
            NotificationHelper.showNotificationWithExtras(this, str2, m2, i, str7, type, (String) data.get("url"));
        } catch (Throwable th) {
        }
    }

    @Override
    public final void onNewToken(String token) {
        try {
            SharedPreferences sp = getSharedPreferences("AppPrefs", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("FCM_TOKEN", token).apply();
            SharedPreferences sp2 = getSharedPreferences("AppPrefs", 0);
            String string = sp2.getString("USER_MOBILE", "");
            if (string == null) {
                string = "";
            }
            String string2 = sp2.getString("DEVICE_UUID", "");
            NotificationHelper.saveFcmToken(this, string, string2 == null ? "" : string2, token);
        } catch (Throwable th) {
        }
    }
}
