/*
 * Turns incoming push messages into local notifications and forwards refreshed push tokens. c
 * resolves title, body, type, image and link, reading the notification payload first and the data
 * map second, then hands them to AppHelpers.showNotification. d stores a new token in AppPrefs and
 * registers it together with the saved mobile number and device id.
 */
package com.example.chitraiptv;

import android.content.SharedPreferences;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;

import unnamed.AppHelpers;
import unnamed.PushMessage;
import unnamed.PushNotification;

public final class ChitraFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void c(PushMessage message) {
        try {
            HashMap data = message.getData();
            PushNotification notification = message.getNotification();
            String str2;
            // The title falls back from the notification payload to the data title, and then to
            // the app label.
            if (notification == null || (str2 = (String) notification.title) == null) {
                str2 = (String) data.get("title");
                if (str2 == null) {
                    str2 = AppHelpers.getAppLabel(this);
                }
            }
            PushNotification notification2 = message.getNotification();
            String m2;
            // The body tries the notification body, then the data body, then the data message; a
            // data-only message with just message set uses that text.
            if (notification2 == null || (m2 = (String) notification2.body) == null) {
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
                PushNotification notification3 = message.getNotification();
                if (notification3 != null) {
                    String str8 = (String) notification3.imageUrl;
                    Uri uri3 = null;
                    if (str8 != null) {
                        uri3 = Uri.parse(str8);
                    }
                    if (uri3 != null) {
                        str7 = uri3.toString();
                    }
                }
            }
            AppHelpers.showNotification(this, str2, m2, i, str7, type, (String) data.get("url"));
        } catch (Throwable th) {
        }
    }

    @Override
    public final void d(String token) {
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
            AppHelpers.registerPushToken(this, string, string2 == null ? "" : string2, token);
        } catch (Throwable th) {
        }
    }
}
