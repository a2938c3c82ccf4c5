// Stand-in for OneSignal 3 push, with no push server: it keeps this device's tags and every
// notification posted (in `posted`, standing for the server), and shows a posted notification on
// this device when its tag filters match this device's tags.
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class OneSignal {
    public static final List<JSONObject> posted = new ArrayList<>();
    private static final Map<String, String> tags = new HashMap<>();
    private static Context appContext;
    private static int lastNotificationId;

    public enum OSInFocusDisplayOption { Notification }

    public interface PostNotificationResponseHandler {
        void onSuccess(JSONObject response);

        void onFailure(JSONObject response);
    }

    public static Builder startInit(Context context) {
        return new Builder(context.getApplicationContext());
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        /** A new start of the app: this device has no tags yet and nothing was posted. */
        public void init() {
            appContext = context;
            tags.clear();
            // Tags are cleared at each start here, while OneSignal keeps a device's tags on its
            // server across restarts.
            posted.clear();
        }
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void cancelNotification(int id) {
        notificationManager().cancel(id);
    }

    public static void clearOneSignalNotifications() {
        notificationManager().cancelAll();
    }

    public static void postNotification(JSONObject notification, PostNotificationResponseHandler handler) {
        posted.add(notification);
        try {
            // A notification with no filters shows on this device even when it targets player ids
            // or segments, while OneSignal sends it only to the named audience.
            boolean toThisDevice = matchesThisDevice(notification.optJSONArray("filters"));
            if (toThisDevice) {
                show(notification);
            }
            handler.onSuccess(new JSONObject().put("id", UUID.randomUUID().toString()).put("recipients", toThisDevice ? 1 : 0));
        } catch (JSONException e) {
            handler.onFailure(new JSONObject());
        }
    }

    private static boolean matchesThisDevice(JSONArray filters) throws JSONException {
        for (int i = 0; filters != null && i < filters.length(); i++) {
            JSONObject filter = filters.getJSONObject(i);
            // Only tag filters with = match here; OneSignal also allows other relations, such as >
            // and exists, and OR between filters, which this stub treats as a mismatch.
            if (!"tag".equals(filter.optString("field")) || !"=".equals(filter.optString("relation"))
                    || !filter.optString("value").equals(tags.get(filter.optString("key")))) {
                return false;
            }
        }
        return true;
    }

    private static void show(JSONObject notification) {
        String language = Locale.getDefault().getLanguage();
        JSONObject headings = notification.optJSONObject("headings");
        JSONObject contents = notification.optJSONObject("contents");
        Notification.Builder builder = new Notification.Builder(appContext)
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle(headings == null ? null : headings.optString(language, headings.optString("en")))
                .setContentText(contents == null ? null : contents.optString(language, contents.optString("en")));
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager().createNotificationChannel(
                    new NotificationChannel("onesignal", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("onesignal");
        }
        notificationManager().notify(++lastNotificationId, builder.build());
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
