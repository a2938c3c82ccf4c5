/*
 * Static helpers that each build and show one AlertDialog on the given activity: a plain message,
 * a subscription offer or a square photo. One more helper posts a two-language push notification
 * through OneSignal to a single user. Nothing is kept between calls, and the result of a
 * notification is only logged.
 */
package red.chat.whatsroulette.firebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.drawee.view.SimpleDraweeView;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import red.chat.whatsroulette.Activities.SuscriptionActivity;

/**
 * The app's dialogs, and the push notifications sent to another user.
 */
public class AlertDialogs {

    public static void showDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The positive button opens the subscriptions screen.
     */
    public static void showSubscriptionDialog(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, SuscriptionActivity.class));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showPhoto(Activity activity, String url) {
        SimpleDraweeView photo = new SimpleDraweeView(activity);
        // An aspect ratio of 1 makes the view a square, its height following the width the dialog
        // gives it.
        photo.setAspectRatio(1.0f);
        photo.setImageURI(Uri.parse(url));
        new AlertDialog.Builder(activity)
                .setView(photo)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Sends a push notification, in English and Spanish, to the devices tagged User_ID = uid.
     */
    public static void sendNotification(String uid, String textEn, String textEs, String titleEn, String titleEs) {
        try {
            // OneSignal chooses the contents and headings entry for each device from the en and es
            // language keys.
            JSONObject notification = new JSONObject()
                    .put("contents", new JSONObject().put("en", textEn).put("es", textEs))
                    .put("headings", new JSONObject().put("en", titleEn).put("es", titleEs))
                    .put("filters", new JSONArray().put(new JSONObject()
                            .put("field", "tag").put("key", "User_ID").put("relation", "=").put("value", uid)));
            // Sending is asynchronous and the caller gets no result; both outcomes are only
            // written to the debug log.
            OneSignal.postNotification(notification, new OneSignal.PostNotificationResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.d("NOTIFICATION", "Sent: " + response);
                }

                @Override
                public void onFailure(JSONObject response) {
                    Log.d("NOTIFICATION", "Not sent: " + response);
                }
            });
        } catch (JSONException e) {
            // A JSONException from building the payload is logged here and not rethrown, so
            // callers never see a failure.
            Log.d("NOTIFICATION", "Not sent: " + e.getMessage());
        }
    }
}
