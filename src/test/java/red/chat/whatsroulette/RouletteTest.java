/*
 * Drives the roulette deck on the main screen. A signed-in user with a complete profile is seeded
 * beside two complete users and one incomplete one. Pressing start shows a progress dialog, and
 * after a four-second wait the card stack appears. One test checks which users are dealt and in
 * what order, the photo dialog, the subscription offer behind a locked private photo and the
 * logged smile rating. The other checks what a sent request stores and that pushes stop after
 * five.
 */
package red.chat.whatsroulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static red.chat.whatsroulette.Fixtures.idle;
import static red.chat.whatsroulette.Fixtures.next;
import static red.chat.whatsroulette.Fixtures.read;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.yuyakaido.android.cardstackview.CardStackView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import red.chat.whatsroulette.Activities.MainActivity;
import red.chat.whatsroulette.Activities.SuscriptionActivity;
import red.chat.whatsroulette.Models.MensajesModel;

@RunWith(RobolectricTestRunner.class)
public class RouletteTest {
    private String me;
    /**
     * Set by start together with me and deck; every test calls start first.
     */
    private MainActivity main;
    private CardStackView deck;

    /** Signed in with a complete profile beside two complete users and an unfinished one. */
    static MainActivity signedInBesideOthers() {
        Fixtures.user(Fixtures.signIn("+34600000009"), "Me", "+34600000009", true);
        Fixtures.user("uidA", "Ana", "+34600000002", true);
        Fixtures.user("uidB", "Bea", "+34600000003", true);
        // Cloe's profile is incomplete, and she never appears among the cards the first test
        // checks; the deck alternates between Ana and Bea.
        Fixtures.user("uidC", "Cloe", "+34600000004", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * At once the dialog must be showing and the deck GONE; only after a wait of 4000 ms must the
     * deck be VISIBLE and the dialog closed.
     */
    static CardStackView startRoulette(MainActivity main) {
        main.findViewById(R.id.startroulette).performClick();
        CardStackView deck = main.findViewById(R.id.cardholder);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, deck.getVisibility());
        Fixtures.wait(4000);
        assertEquals(View.VISIBLE, deck.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return deck;
    }

    private void start() {
        main = signedInBesideOthers();
        me = main.currentUser.UID;
        deck = startRoulette(main);
    }

    private String topName() {
        return ((TextView) deck.getTopView().findViewById(R.id.nametarget)).getText().toString();
    }

    /**
     * Clicks a view on the top card and then waits 700 ms; the checks after a swipe expect the
     * next card to be on top by then.
     */
    private void tap(int id) {
        deck.getTopView().findViewById(id).performClick();
        Fixtures.wait(700);
    }

    @Test
    public void theDeckShowsTheOtherCompleteUsersSwipesAndRefills() {
        start();
        assertEquals("Ana", topName());
        tap(R.id.nopebtn);
        assertEquals("Bea", topName());
        tap(R.id.nopebtn);
        // After both cards are refused, the deck is dealt again from the start: Ana is on top at
        // index 0.
        assertEquals("Ana", topName());
        assertEquals(0, deck.getTopIndex());

        // Tapping the photo opens a dialog while the private-photo container stays GONE. Tapping
        // locked private photo 2 offers the subscription, and accepting the offer opens
        // SuscriptionActivity.
        tap(R.id.phototarget);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, deck.getTopView().findViewById(R.id.containerprivate).getVisibility());
        tap(R.id.fakeprivate2);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.suscripcionfotos), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        next(main, SuscriptionActivity.class);

        ((ViewGroup) deck.getTopView().findViewById(R.id.smile_rating)).getChildAt(3).performClick();
        assertTrue(ShadowLog.getLogsForTag("SMILE").get(0).msg.endsWith(": 4"));
    }

    @Test
    public void aRequestIsStoredAndPushedUntilTheFreeLimit() throws Exception {
        start();
        // button3 sends a request to Ana, the top card. It is stored under her uid with a
        // receiver-first key, carries both users' tokens, has state false and gives one push
        // filtered on uidA; Bea then comes up next.
        tap(R.id.button3);
        MensajesModel request = read("Solicitudes/uidA/uidA|" + me, MensajesModel.class);
        assertEquals(me, request.remitenteUid);
        assertEquals("Bea", topName());
        assertEquals("token-Me", request.remitenteToken);
        assertEquals("token-Ana", request.receptorToken);
        assertFalse(request.state);
        assertEquals("uidA", OneSignal.posted.get(0).getJSONArray("filters").getJSONObject(0).getString("value"));

        // Four more requests bring the count to five pushes. A sixth request posts nothing and
        // shows the subscription offer instead, so five is the free limit.
        for (int i = 0; i < 4; i++) {
            tap(R.id.button3);
        }
        assertEquals(5, OneSignal.posted.size());
        tap(R.id.button3);
        assertEquals(5, OneSignal.posted.size());
        assertEquals(main.getString(R.string.suscripcionfotos), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
