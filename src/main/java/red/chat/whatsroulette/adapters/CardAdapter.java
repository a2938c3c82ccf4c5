/*
 * Builds the swipe cards that show candidate users. For each card it fills in the name,
 * description and photos, and wires each button to the hosting MainActivity. "Nope" swipes left.
 * "Request" builds a MensajesModel from the activity's currentUser and the card's user. It writes
 * that model through FirebaseHelper, sends a bilingual notification and swipes right. A static
 * MainActivity.subscribed flag decides two things: whether the real private photos are shown, and
 * whether requests are limited by the activity's paginateThreshold counter, which this adapter
 * decrements.
 */
package red.chat.whatsroulette.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hsalf.smilerating.SmileRating;

import red.chat.whatsroulette.Activities.MainActivity;
import red.chat.whatsroulette.Models.MensajesModel;
import red.chat.whatsroulette.Models.User;
import red.chat.whatsroulette.R;
import red.chat.whatsroulette.firebase.AlertDialogs;
import red.chat.whatsroulette.firebase.FirebaseHelper;

/**
 * Items are added by the caller through the ArrayAdapter methods, and each position is one card.
 */
public class CardAdapter extends ArrayAdapter<User>{

    /**
     * Used for swiping, reading the signed-in user, the request counter and dialog strings.
     */
    MainActivity activity;
    /**
     * Reassigned on every getView, so after binding both fields point at the containers of the
     * most recently bound card.
     */
    LinearLayout containerPrivate;
    LinearLayout fakePrivateContainer;

    public CardAdapter(Context context, MainActivity activity) {
        // Resource id 0 is passed because getView inflates its own card layout and never uses the
        // base adapter's default view.
        super(context, 0);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is, so everything below must reset every field and listener
        // for the current position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cardlayout, parent, false);
        }

        TextView namet = (TextView) convertView.findViewById(R.id.nametarget);
        TextView statett = (TextView) convertView.findViewById(R.id.descsub22);

        Button nopeButton = (Button) convertView.findViewById(R.id.nopebtn);
        Button requestButton = (Button) convertView.findViewById(R.id.button3);

        SimpleDraweeView photoprofiletarget = (SimpleDraweeView) convertView.findViewById(R.id.phototarget);
        SimpleDraweeView privatephoto1 = (SimpleDraweeView) convertView.findViewById(R.id.private1);
        SimpleDraweeView privatephoto2 = (SimpleDraweeView) convertView.findViewById(R.id.private2);
        SimpleDraweeView privatephoto3 = (SimpleDraweeView) convertView.findViewById(R.id.private3);

        SimpleDraweeView fprivatephoto1 = (SimpleDraweeView) convertView.findViewById(R.id.fakeprivate1);
        SimpleDraweeView fprivatephoto2 = (SimpleDraweeView) convertView.findViewById(R.id.fakeprivate2);
        SimpleDraweeView fprivatephoto3 = (SimpleDraweeView) convertView.findViewById(R.id.fakeprivate3);

        SmileRating smileRating = (SmileRating) convertView.findViewById(R.id.smile_rating);
        containerPrivate = (LinearLayout) convertView.findViewById(R.id.containerprivate);
        fakePrivateContainer = (LinearLayout) convertView.findViewById(R.id.fakeprivatecontainer);

        // The chosen level is only logged, and nothing is stored or sent.
        smileRating.setOnRatingSelectedListener(new SmileRating.OnRatingSelectedListener() {
            @Override
            public void onRatingSelected(int level, boolean reselected) {
                Log.d("SMILE","LO HE PUNTUADO CON: "+level);
            }
        });

        // Final so the click listeners below capture the user of this exact position.
        final User user = getItem(position);
        // On a null item, a recycled view keeps the text and images it showed last.
        if (user != null) {
            namet.setText(user.Name);
            statett.setText(user.Desc);
            photoprofiletarget.setImageURI(Uri.parse(user.urlProfilePhoto));
            privatephoto1.setImageURI(Uri.parse(user.urlPrivatePhoto1));
            privatephoto2.setImageURI(Uri.parse(user.urlPrivatePhoto2));
            privatephoto3.setImageURI(Uri.parse(user.urlPrivatePhoto3));
        }

        // Listeners are set again on each bind so a recycled card acts on its new user rather than
        // the one it showed before.
        nopeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.swipeLeft();
            }
        });

        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fields are read without a null check, so currentUser must be loaded before any
                // card can be tapped.
                User u = activity.currentUser;
                MensajesModel sol = new MensajesModel();
                sol.remitenteUid = u.UID;
                sol.remitenteNameUser = u.Name;
                sol.remitenteStateUser = u.Desc;
                sol.remitenteUriPhoto = u.urlProfilePhoto;
                sol.remitentePhone = u.phone;
                sol.remitenteToken = u.tokenMessage;
                sol.receptorUid = user.UID;
                sol.receptorNameUser = user.Name;
                sol.receptorStateUser = user.Desc;
                sol.receptorUriPhoto = user.urlProfilePhoto;
                sol.receptorPhone = user.phone;
                sol.receptorToken = user.tokenMessage;
                sol.state = false;
                // For example, card UID "abc" and own id "xyz" give "abc|xyz", which is the key
                // the receiver later deletes.
                sol.idSolicitud = user.UID + "|" + FirebaseHelper.getUserId();
                // Without a subscription only a limited number of requests can be sent
                if(!activity.subscribed){
                    // With the counter at 1, one request goes out and it drops to 0, and the next
                    // tap shows the subscription dialog instead.
                    if(activity.paginateThreshold > 0) {
                        FirebaseHelper.sendRequest(activity, user.UID, sol);
                        AlertDialogs.sendNotification(user.UID,  u.Name+" want your Whatsapp",  u.Name+" quiere tu Whatsapp", "Have a new message!","¡Tienes un nuevo mensaje!");
                        activity.swipeRight();
                        // Decremented only after the send and the swipe, so a refused tap leaves
                        // the counter unchanged.
                        activity.paginateThreshold-- ;
                    }else{
                        AlertDialogs.showSubscriptionDialog(activity, activity.getString(R.string.suscripcion),activity.getString(R.string.suscripcionfotos));
                    }

                }else{
                    // Subscribed users take the same send, notify and swipe path with no counter
                    // check or decrement.
                    FirebaseHelper.sendRequest(activity, user.UID, sol);
                    AlertDialogs.sendNotification(user.UID,  u.Name+" want your Whatsapp",  u.Name+" quiere tu Whatsapp", "Have a new message!","¡Tienes un nuevo mensaje!");
                    activity.swipeRight();
                }

            }
        });

        photoprofiletarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogs.showPhoto(activity,user.urlProfilePhoto);
            }
        });

        privatephoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogs.showPhoto(activity,user.urlPrivatePhoto1);
            }
        });

        privatephoto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogs.showPhoto(activity,user.urlPrivatePhoto2);
            }
        });

        privatephoto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogs.showPhoto(activity,user.urlPrivatePhoto3);
            }
        });

        // The placeholder thumbnails never show photos, and any tap on them offers the
        // subscription.
        fprivatephoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogs.showSubscriptionDialog(activity, activity.getString(R.string.suscripcion),activity.getString(R.string.suscripcionfotos));
            }
        });

        fprivatephoto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogs.showSubscriptionDialog(activity, activity.getString(R.string.suscripcion),activity.getString(R.string.suscripcionfotos));
            }
        });

        fprivatephoto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogs.showSubscriptionDialog(activity, activity.getString(R.string.suscripcion),activity.getString(R.string.suscripcionfotos));
            }
        });

        // Read on every bind, so subscribing takes effect on cards as they are redrawn. Exactly
        // one of the two containers is visible.
        if(MainActivity.subscribed){
            containerPrivate.setVisibility(View.VISIBLE);
            fakePrivateContainer.setVisibility(View.GONE);
        }else{
            containerPrivate.setVisibility(View.GONE);
            fakePrivateContainer.setVisibility(View.VISIBLE);
        }

        return convertView;

    }

}
