/*
 * Robolectric tests of the phone sign-in screen, which is reached by launching MainActivity with
 * nobody signed in. askForCode and typeCode fill a field, press its button and idle so the auth
 * callbacks run. The tests then check the field errors, whether the code panel shows, what was
 * stored under Users/uid, and which screen was started next.
 */
package red.chat.whatsroulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static red.chat.whatsroulette.Fixtures.idle;
import static red.chat.whatsroulette.Fixtures.next;
import static red.chat.whatsroulette.Fixtures.read;

import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lamudi.phonefield.PhoneEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import red.chat.whatsroulette.Activities.FirstIntro;
import red.chat.whatsroulette.Activities.MainActivity;
import red.chat.whatsroulette.Activities.PhoneActivity;
import red.chat.whatsroulette.Models.User;

@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {
    private PhoneActivity phoneScreen() {
        // With no signed-in user, the first screen MainActivity starts is PhoneActivity, which
        // next checks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return next(main, PhoneActivity.class);
    }

    private void askForCode(PhoneActivity screen, String number) {
        ((PhoneEditText) screen.findViewById(R.id.phoneedit)).setText(number);
        screen.findViewById(R.id.next).performClick();
        idle();
    }

    private void typeCode(PhoneActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.editcode)).setText(code);
        screen.findViewById(R.id.verify).performClick();
        idle();
    }

    @Test
    public void aNewUserSignsInWithTheTextedCodeAndStartsTheWizard() {
        PhoneActivity screen = phoneScreen();
        askForCode(screen, "12");
        // A too-short number is refused with invalid_phone_number, and the code panel stays gone.
        assertEquals(screen.getString(R.string.invalid_phone_number), ((PhoneEditText) screen.findViewById(R.id.phoneedit)).getError().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.phonecode).getVisibility());

        askForCode(screen, "612 345 678");
        assertNull(((PhoneEditText) screen.findViewById(R.id.phoneedit)).getError());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.phonecode).getVisibility());
        screen.findViewById(R.id.resend).performClick();
        idle();
        // Two PhoneAuthProvider log entries: one for the first send and one for the resend.
        assertEquals(2, ShadowLog.getLogsForTag("PhoneAuthProvider").size());
        // lastCode is the code the provider last sent, so this is the right code.
        typeCode(screen, PhoneAuthProvider.lastCode);

        next(screen, FirstIntro.class);
        User stored = read("Users/" + FirebaseAuth.getInstance().getCurrentUser().getUid(), User.class);
        // The local number is stored with the +34 prefix and without spaces.
        assertEquals("+34612345678", stored.phone);
        // A new user gets the name Unknown and an unfinished profile, which is why the wizard
        // opened.
        assertEquals("Unknown", stored.Name);
        assertFalse(stored.profileComplete);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), stored.tokenMessage);
    }

    @Test
    public void anEmptyOrWrongCodeIsToldAndTheRightOneOpensACompleteProfile() {
        PhoneActivity screen = phoneScreen();
        askForCode(screen, "+34 699 000 111");
        EditText codeField = screen.findViewById(R.id.editcode);
        typeCode(screen, "");
        assertEquals(screen.getString(R.string.invalid_code), codeField.getError().toString());
        // Cleared so that the next assertion proves the wrong code sets the error again.
        codeField.setError(null);
        // Kept here because Fixtures.signIn below asks for a code again.
        String code = PhoneAuthProvider.lastCode;
        // Picks whichever of the two codes differs from the real one, so the code typed is always
        // wrong.
        typeCode(screen, code.equals("000000") ? "111111" : "000000");
        assertEquals(screen.getString(R.string.invalid_code), codeField.getError().toString());
        // A wrong code signs nobody in, starts nothing, and leaves the code panel up for another
        // try.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.phonecode).getVisibility());

        // The same number is signed in and given a complete record first, so the screen's sign-in
        // finds a complete profile and opens MainActivity instead of the wizard.
        Fixtures.user(Fixtures.signIn("+34699000111"), "Ana", "+34699000111", true);
        typeCode(screen, code);
        next(screen, MainActivity.class);
    }
}
