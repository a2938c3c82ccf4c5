/*
 * Robolectric tests of the account menu: subscription state that comes from a billing store, ads
 * that only unpaid users see, running the profile wizard again, and the rating dialog. Each test
 * starts from RouletteTest.signedInBesideOthers, presses menu items on MainActivity and follows
 * the started intent with Fixtures.next. FakeStore.subscribe moves the app's billing to the test
 * store, and a new MainActivity is then built so that subscription state is read again.
 */
package red.chat.whatsroulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static red.chat.whatsroulette.Fixtures.idle;
import static red.chat.whatsroulette.Fixtures.next;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.yuyakaido.android.cardstackview.CardStackView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import red.chat.whatsroulette.Activities.FakeStore;
import red.chat.whatsroulette.Activities.MainActivity;
import red.chat.whatsroulette.Activities.MensajesActivity;
import red.chat.whatsroulette.Activities.RouletteAPP;
import red.chat.whatsroulette.Activities.SuscriptionActivity;
import red.chat.whatsroulette.Activities.UpdateProfileActivity;
import red.chat.whatsroulette.Models.User;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static MainActivity resumedAgain() {
        // A new MainActivity goes through create, start and resume, so it picks up state that
        // changed since the last one, such as a new subscription.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static long adsShown() {
        // Counts only log lines under the Ads tag that start with Interstitial shown, so other ad
        // logging doesn't change the total.
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith("Interstitial shown")).count();
    }

    private static void openReceivedRequests(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.mensajes);
        next(main, MensajesActivity.class);
    }

    @Test
    public void withNoStoreTheUserIsUnpaidAndTheTestsOwnStoreMakesHimASubscriber() {
        MainActivity main = RouletteTest.signedInBesideOthers();
        RouletteAPP app = (RouletteAPP) main.getApplication();
        shadowOf(main).clickMenuItem(R.id.suscriptions);
        SuscriptionActivity screen = next(main, SuscriptionActivity.class);
        // No store is bound yet, so no prices arrive and the text keeps the sinprecios string.
        assertEquals(screen.getString(R.string.sinprecios), ((TextView) screen.findViewById(R.id.espungasprices)).getText().toString());
        assertFalse(app.isSubscribed());
        assertFalse(MainActivity.subscribed);

        FakeStore store = FakeStore.subscribe(app, "com.whatsme.year");
        idle();
        screen.findViewById(R.id.buymonth).performClick();
        screen.findViewById(R.id.buyyear).performClick();
        // FakeStore records each product asked for and answers cancelled, so the two clicks leave
        // both products listed in order and nothing is bought.
        assertEquals(Arrays.asList("com.whatsme.month", "com.whatsme.year"), store.buyRequests);
        shadowOf(main).clickMenuItem(R.id.suscriptions);
        screen = next(main, SuscriptionActivity.class);
        // FakeStore prices each product by the length of its id: com.whatsme.year has 16
        // characters, which gives 16,99 € in EUR.
        assertEquals("One year: 16,99 € (EUR)", ((TextView) screen.findViewById(R.id.buyyear)).getText().toString());

        main = resumedAgain();
        assertTrue(MainActivity.subscribed);
        CardStackView deck = RouletteTest.startRoulette(main);
        // A subscriber sees the private photos container on the top card.
        assertEquals(View.VISIBLE, deck.getTopView().findViewById(R.id.containerprivate).getVisibility());
        for (int i = 0; i < 6; i++) {
            deck.getTopView().findViewById(R.id.button3).performClick();
            Fixtures.wait(700);
        }
        // Six taps of button3, 700 ms apart on the looper clock, post exactly six notifications,
        // one per tap.
        assertEquals(6, OneSignal.posted.size());
    }

    @Test
    public void onlyNonSubscribersSeeTheInterstitials() {
        MainActivity main = RouletteTest.signedInBesideOthers();
        RouletteTest.startRoulette(main);
        // Starting the roulette shows one interstitial, and opening the received requests shows a
        // second.
        assertEquals(1, adsShown());
        openReceivedRequests(main);
        assertEquals(2, adsShown());

        FakeStore.subscribe((RouletteAPP) main.getApplication(), "com.whatsme.month");
        idle();
        main = resumedAgain();
        RouletteTest.startRoulette(main);
        openReceivedRequests(main);
        // After subscribing, both actions run again and the count stays at 2.
        assertEquals(2, adsShown());
    }

    @Test
    public void updateProfileRunsTheWizardAgainAndReplacesTheAnswers() throws Exception {
        MainActivity main = RouletteTest.signedInBesideOthers();
        shadowOf(main).clickMenuItem(R.id.updateprofile);
        UpdateProfileActivity wizard = next(main, UpdateProfileActivity.class);
        Fixtures.runWizard(wizard, "Marta", "Sunny");
        next(wizard, MainActivity.class);
        // The wizard rewrote the existing record: the name and mood are the new ones, and
        // profileComplete is true again.
        User stored = Fixtures.read("Users/" + main.currentUser.UID, User.class);
        assertEquals("Marta", stored.Name);
        assertEquals("Sunny", stored.Desc);
        assertTrue(stored.profileComplete && stored.urlProfilePhoto.endsWith(main.currentUser.UID + "/profilePhoto"));
    }

    @Test
    public void rateUsShowsTheRatingDialog() {
        MainActivity main = RouletteTest.signedInBesideOthers();
        shadowOf(main).clickMenuItem(R.id.rateUs);
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());
        assertEquals(main.getString(R.string.gplay_vote), shadowOf(rating).getMessage().toString());
    }
}
