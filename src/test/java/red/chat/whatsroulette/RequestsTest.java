package red.chat.whatsroulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static red.chat.whatsroulette.Fixtures.idle;
import static red.chat.whatsroulette.Fixtures.next;
import static red.chat.whatsroulette.Fixtures.read;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import red.chat.whatsroulette.Activities.MainActivity;
import red.chat.whatsroulette.Activities.MensajesActivity;
import red.chat.whatsroulette.Activities.SolicitudesActivity;
import red.chat.whatsroulette.Models.MensajesModel;
import red.chat.whatsroulette.firebase.FirebaseHelper;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    /**
     * Uid of the signed-in user, set by signedIn and read by request to fill my side of each
     * request, so signedIn must run first.
     */
    private String me;

    /**
     * Signs in with a fixed phone, gives that uid a profile whose complete flag is true, and
     * builds MainActivity through its whole start-up.
     */
    private MainActivity signedIn() {
        me = Fixtures.signIn("+34600000009");
        Fixtures.user(me, "Me", "+34600000009", true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A request between me and another user, stored under owner's uid as the app stores it. */
    private MensajesModel request(String owner, String other, boolean fromOther, boolean accepted) {
        MensajesModel request = new MensajesModel();
        request.remitenteUid = fromOther ? other : me;
        request.remitenteNameUser = fromOther ? other + " name" : "Me";
        request.remitenteUriPhoto = "file:///photos/" + request.remitenteUid + ".jpg";
        request.receptorUid = fromOther ? me : other;
        request.receptorNameUser = fromOther ? "Me" : other + " name";
        request.receptorPhone = fromOther ? "+34600000009" : "+34600000002";
        request.receptorUriPhoto = "file:///photos/" + request.receptorUid + ".jpg";
        // The id joins receiver and sender uids with '|', receiver first, so a request from uidA
        // to me gets "<me>|uidA"; the tests build database paths from it.
        request.idSolicitud = request.receptorUid + "|" + request.remitenteUid;
        request.state = accepted;
        // The first argument is null in every call here.
        FirebaseHelper.sendRequest(null, owner, request);
        return request;
    }

    /**
     * Passing null as the recycled view makes the adapter build a new row each time, so the tests
     * fetch a row again after every click instead of reusing an old one.
     */
    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void receivedRequestsAreRejectedOrAcceptedBackToTheSender() throws Exception {
        MainActivity main = signedIn();
        MensajesModel rejected = request(me, "uidA", true, false);
        MensajesModel accepted = request(me, "uidB", true, false);
        request(me, "uidC", true, true);
        idle();
        shadowOf(main).clickMenuItem(R.id.mensajes);
        MensajesActivity screen = next(main, MensajesActivity.class);
        ListView list = screen.findViewById(R.id.listsolicitudes);
        // Three requests are stored under me, but only the two pending ones are listed; uidC's
        // accepted request is left out, and uidA's comes first.
        assertEquals(2, list.getCount());
        assertEquals("uidA name", ((TextView) row(list, 0).findViewById(R.id.nametxt)).getText().toString());

        // Rejecting uidA must delete my copy and leave uidB alone in the list, with the
        // empty-state view nopeti still hidden.
        row(list, 0).findViewById(R.id.nosolicitud).performClick();
        idle();
        assertNull(read("Solicitudes/" + me + "/" + rejected.idSolicitud, MensajesModel.class));
        assertEquals(1, list.getCount());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.nopeti).getVisibility());

        // Accepting uidB must store the request as accepted under uidB, drop my copy, post one
        // notification whose first filter value is uidB, and, with the list now empty, show
        // nopeti.
        row(list, 0).findViewById(R.id.sisolicitud).performClick();
        idle();
        assertTrue(read("Solicitudes/uidB/" + accepted.idSolicitud, MensajesModel.class).state);
        assertNull(read("Solicitudes/" + me + "/" + accepted.idSolicitud, MensajesModel.class));
        assertEquals("uidB", OneSignal.posted.get(0).getJSONArray("filters").getJSONObject(0).getString("value"));
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nopeti).getVisibility());

        // Reads of exactly this path now end in onCancelled with "Permission denied"; reopening
        // the screen must close its progress dialog and show that message as a toast.
        FirebaseDatabase.getInstance().refusedReads.add("Solicitudes/" + me);
        shadowOf(main).clickMenuItem(R.id.mensajes);
        next(main, MensajesActivity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAcceptedRequestOpensWhatsAppWithTheOthersNumber() {
        MainActivity main = signedIn();
        request(me, "uidA", false, true);
        request(me, "uidB", true, false);
        idle();
        shadowOf(main).clickMenuItem(R.id.solicitudes);
        SolicitudesActivity screen = next(main, SolicitudesActivity.class);
        ListView list = screen.findViewById(R.id.listsolicitudes);
        assertEquals(1, list.getCount());
        View row = row(list, 0);
        assertEquals("uidA name", ((TextView) row.findViewById(R.id.namesoli)).getText().toString());

        // The link carries the receiver's phone without its plus sign, 34600000002, followed by
        // the standard message text.
        row.findViewById(R.id.sendwhatsapp).performClick();
        Intent whatsapp = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=34600000002&text=" + screen.getString(R.string.standarwhatsmessage),
                whatsapp.getData().toString());
    }
}
