/*
 * Takes each push-token refresh from Firebase Instance ID and passes the new token to
 * FirebaseHelper.setTokenMessage, logging it on the way.
 */
package red.chat.whatsroulette.Services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import red.chat.whatsroulette.firebase.FirebaseHelper;

public class MyFirebaseInstantIDService extends FirebaseInstanceIdService{
    @Override
    public void onTokenRefresh() {

        // The callback has no argument, so the token is read here, and it can be null if none has
        // been generated yet.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("FirebaseIDService", "Refreshed token: " + refreshedToken);
        storeToken(refreshedToken);

    }
    private void storeToken(String token) {
        Log.d("TOKEN REFRESH","MI TOKEN ES:" + token);
        FirebaseHelper.setTokenMessage(token);
    }
}
