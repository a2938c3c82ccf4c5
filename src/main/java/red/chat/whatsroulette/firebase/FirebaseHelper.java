/*
 * Static helpers over the Realtime Database for the signed-in user. getUserId reads the uid from
 * FirebaseAuth, currentUserRef builds Users/uid from it, and every setter goes through setField to
 * write one child there without waiting for the write to finish. createUser writes a whole record
 * at once. The two sendRequest overloads either write a request for another user or finish the
 * profile and open the roulette. Every user path is keyed by the uid, so these methods need a
 * signed-in user.
 */
package red.chat.whatsroulette.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import red.chat.whatsroulette.Activities.MainActivity;
import red.chat.whatsroulette.Models.MensajesModel;
import red.chat.whatsroulette.Models.User;

/**
 * Reads and writes the signed-in user's record under Users/uid, and the requests under
 * Solicitudes/uid. Each setter writes the field that the User model reads back.
 */
public class FirebaseHelper {

    /**
     * Returns null when nobody is signed in, and callers such as SolicitudesActivity pass the
     * result straight into a path.
     */
    public static String getUserId() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getUid();
    }

    /**
     * Built on each call, so it always follows whoever is signed in at that moment.
     */
    private static DatabaseReference currentUserRef() {
        return FirebaseDatabase.getInstance().getReference("Users").child(getUserId());
    }

    private static void setField(String field, Object value) {
        // setValue replaces only this child and leaves the record's other fields as they are. The
        // write is queued locally and sent when the connection allows.
        currentUserRef().child(field).setValue(value);
    }

    public static void setName(String name) {
        setField("Name", name);
    }

    public static void setDesc(String desc) {
        setField("Desc", desc);
    }

    public static void setMen(boolean men) {
        setField("men", men);
    }

    public static void setWoman(boolean woman) {
        setField("woman", woman);
    }

    public static void setIndifferent(boolean indifferent) {
        setField("indifferent", indifferent);
    }

    public static void setMusic(boolean music) {
        setField("music", music);
    }

    public static void setSport(boolean sport) {
        setField("sport", sport);
    }

    public static void setFilms(boolean films) {
        setField("films", films);
    }

    public static void setBooks(boolean books) {
        setField("books", books);
    }

    public static void setPets(boolean pets) {
        setField("pets", pets);
    }

    public static void setGames(boolean games) {
        setField("games", games);
    }

    public static void setBeach(boolean beach) {
        setField("beach", beach);
    }

    public static void setMountain(boolean mountain) {
        setField("mountain", mountain);
    }

    public static void setRange18(boolean range18) {
        setField("range18", range18);
    }

    public static void setRange25(boolean range25) {
        setField("range25", range25);
    }

    public static void setRange35(boolean range35) {
        setField("range35", range35);
    }

    public static void setRange45(boolean range45) {
        setField("range45", range45);
    }

    public static void setUrlProfilePhoto(String url) {
        setField("urlProfilePhoto", url);
    }

    public static void setUrlPrivatePhoto1(String url) {
        setField("urlPrivatePhoto1", url);
    }

    public static void setUrlPrivatePhoto2(String url) {
        setField("urlPrivatePhoto2", url);
    }

    public static void setUrlPrivatePhoto3(String url) {
        setField("urlPrivatePhoto3", url);
    }

    public static void setTokenMessage(String token) {
        setField("tokenMessage", token);
    }

    /**
     * Stores a new record for the signed-in user, with an unfinished profile, then opens next.
     */
    public static void createUser(Activity activity, Class<?> next, String name, String phone) {
        User user = new User();
        user.UID = getUserId();
        user.Name = name;
        user.phone = phone;
        // getToken returns null until a token exists, and a null field is simply not stored.
        user.tokenMessage = FirebaseInstanceId.getInstance().getToken();
        user.profileComplete = false;
        // setValue on the record itself replaces any existing record at Users/uid with this one,
        // so fields left null on user are not stored at all.
        currentUserRef().setValue(user);
        // The next screen opens at once, before the write is confirmed.
        openActivity(activity, next);
    }

    public static void openActivity(Activity activity, Class<?> activityClass) {
        activity.startActivity(new Intent(activity, activityClass));
    }

    /**
     * Stores a request under Solicitudes/uid/idSolicitud, where the user uid reads it.
     */
    public static void sendRequest(Context context, String uid, MensajesModel request) {
        // Keyed by the request's own idSolicitud, so sending a request with the same id again
        // overwrites the earlier one instead of adding a second.
        FirebaseDatabase.getInstance().getReference("Solicitudes").child(uid).child(request.idSolicitud).setValue(request);
    }

    /**
     * The wizard's last step: marks the profile complete and opens the roulette.
     */
    public static void sendRequest(Context context, boolean profileComplete) {
        // The profile flag is written before the roulette opens, but the write is not awaited.
        setField("profileComplete", profileComplete);
        context.startActivity(new Intent(context, MainActivity.class));
    }
}
