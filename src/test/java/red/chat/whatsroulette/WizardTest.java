/*
 * Walks a new user, signed in with a profile whose complete flag is false, from MainActivity into
 * the FirstIntro wizard. One test runs the whole wizard and checks the stored profile: name,
 * description, preference flags, the completion flag and the uploaded photo URLs. The other makes
 * a photo upload fail and checks the toast, that the photo step still refuses to go on and that no
 * photo URL was stored. assertRefused is the shared check that pressing Next shows an alert and
 * keeps a given card on screen.
 */
package red.chat.whatsroulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static red.chat.whatsroulette.Fixtures.idle;
import static red.chat.whatsroulette.Fixtures.next;
import static red.chat.whatsroulette.Fixtures.read;

import android.app.ProgressDialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import red.chat.whatsroulette.Activities.FirstIntro;
import red.chat.whatsroulette.Activities.MainActivity;
import red.chat.whatsroulette.Models.User;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    private String uid;

    /**
     * The incomplete profile is expected to make MainActivity start FirstIntro, which the test
     * then takes as the next started activity.
     */
    private FirstIntro wizardOfNewUser() {
        uid = Fixtures.signIn("+34600000001");
        Fixtures.user(uid, "Unknown", "+34600000001", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return next(main, FirstIntro.class);
    }

    /**
     * A refusal means the alert shows the given message and the given card is still visible, so
     * the step was not left.
     */
    private void assertRefused(FirstIntro wizard, int message, int visibleCard) {
        wizard.nextButton.performClick();
        assertEquals(wizard.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, wizard.findViewById(visibleCard).getVisibility());
    }

    @Test
    public void theWizardStoresEveryAnswerAndCompletesTheProfile() throws Exception {
        FirstIntro wizard = wizardOfNewUser();
        // With no name typed, Next refuses on the name card.
        assertRefused(wizard, R.string.checkprofilename, R.id.itemname);

        Fixtures.runWizard(wizard, "Lucia", "Happy");
        // A progress dialog must have been shown while saving, and none may still be showing
        // afterwards.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        next(wizard, MainActivity.class);
        User stored = read("Users/" + uid, User.class);
        assertEquals("Lucia", stored.Name);
        assertEquals("Happy", stored.Desc);
        // After this run, men and music must be on, woman and range18 off, and the profile marked
        // complete.
        assertTrue(stored.men && stored.music && !stored.woman && !stored.range18 && stored.profileComplete);
        assertTrue(stored.urlProfilePhoto.endsWith(uid + "/profilePhoto"));
        assertTrue(stored.urlPrivatePhoto3.endsWith(uid + "/privatephoto3"));
        // The URL of private photo 1 must be a file URI whose file holds 100 * 1024 = 102400
        // bytes.
        assertEquals(100 * 1024, new File(Uri.parse(stored.urlPrivatePhoto1).getPath()).length());
    }

    @Test
    public void aFailedUploadIsToldAndThePhotoStepStillRefuses() throws Exception {
        FirstIntro wizard = wizardOfNewUser();
        // The picture exists when it is picked and is deleted before idle runs the pending work,
        // so its upload is expected to fail.
        File gone = Fixtures.picture("gone.jpg");
        ((EditText) wizard.findViewById(R.id.nameuser)).setText("Lucia");
        wizard.nextButton.performClick();
        // With a name typed, Next leaves the name card, and the photo step then refuses while no
        // photo is set.
        assertRefused(wizard, R.string.checkprofilephoto, R.id.photoitem);

        Fixtures.pickPhoto(wizard, R.id.phototestpro, "gone.jpg");
        gone.delete();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(wizard.getString(R.string.failed)));
        assertRefused(wizard, R.string.checkprofilephoto, R.id.photoitem);
        // The failed upload leaves the stored user with no profile photo URL.
        assertNull(read("Users/" + uid, User.class).urlProfilePhoto);
    }
}
