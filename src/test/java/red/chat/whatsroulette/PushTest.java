/*
 * Checks that, for a signed-in user with a complete profile, starting the instance-ID service and
 * then the messaging service leaves the current instance-ID token stored in that user's
 * tokenMessage field of the database.
 */
package red.chat.whatsroulette;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import red.chat.whatsroulette.Services.MyFirebaseInstantIDService;
import red.chat.whatsroulette.Services.MyFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void aRefreshedTokenIsStoredInTheUsersRecordAndMessagesAreTakenIn() {
        String uid = Fixtures.signIn("+34600000009");
        Fixtures.user(uid, "Me", "+34600000009", true);
        // Each service is created and then handed its intent through startCommand, as the system
        // would do on the matching Firebase event, so the read on the last line sees whatever the
        // service wrote.
        Robolectric.buildService(MyFirebaseInstantIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Fixtures.read("Users/" + uid + "/tokenMessage", String.class));
    }
}
