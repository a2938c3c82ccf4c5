/*
 * Checks that with nobody signed in, building MainActivity and running the main looper's pending
 * work makes PhoneActivity the next started activity.
 */
package red.chat.whatsroulette;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import red.chat.whatsroulette.Activities.MainActivity;
import red.chat.whatsroulette.Activities.PhoneActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void withNobodySignedInTheAppOpensPhoneSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pending main-thread posts must run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PhoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
