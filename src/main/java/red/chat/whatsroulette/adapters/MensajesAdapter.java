/*
 * Lists requests this user has received, showing each sender's name, status and photo. "No"
 * deletes the request under Solicitudes/<own uid>/<idSolicitud> and, once the delete completes,
 * asks MensajesActivity to drop it from the list. "Yes" sets the request's state to true, sends it
 * back to the sender through FirebaseHelper.sendRequest, deletes it the same way and notifies the
 * sender in English and Spanish. The list belongs to the caller, and the activity's removeMessage
 * is expected to update it.
 */
package red.chat.whatsroulette.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

import red.chat.whatsroulette.Activities.MensajesActivity;
import red.chat.whatsroulette.Models.MensajesModel;
import red.chat.whatsroulette.R;
import red.chat.whatsroulette.firebase.AlertDialogs;
import red.chat.whatsroulette.firebase.FirebaseHelper;

public class MensajesAdapter extends BaseAdapter{
    private Context context;
    private MensajesActivity activity;
    /**
     * The caller's list reference is kept as given, so getCount and getView reflect whatever the
     * activity changes in it.
     */
    private ArrayList<MensajesModel> messages;


    public MensajesAdapter(Context context, ArrayList<MensajesModel> msg,  MensajesActivity activity){
        this.context = context;
        this.messages = msg;
        this.activity = activity;
    }


    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable once items are removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflation happens only for a new row, and a recycled row is rebound fully below.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.mensajesitemlayout, parent, false);
        }

        TextView nametxt = (TextView) convertView.findViewById(R.id.nametxt);
        SimpleDraweeView imgprofile = (SimpleDraweeView) convertView.findViewById(R.id.photosolicitud);
        TextView statetxt = (TextView) convertView.findViewById(R.id.statetxt);

        Button nobutton = (Button) convertView.findViewById(R.id.nosolicitud);
        Button yesbutton = (Button) convertView.findViewById(R.id.sisolicitud);



        // Final so both click handlers act on this row's request even if the list shifts later.
        final MensajesModel message = messages.get(position);
        nametxt.setText(message.remitenteNameUser);
        statetxt.setText(message.remitenteStateUser);
        imgprofile.setImageURI(Uri.parse(message.remitenteUriPhoto));

        nobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("Solicitudes");

                // With no signed-in user the tap does nothing, and the request stays in the list.
                if(user!=null){
                    mDatabase.child(user.getUid()).child(message.idSolicitud).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // onComplete runs on failure as well as success, so the row is removed
                            // from the list either way.
                            MensajesAdapter.this.activity.removeMessage(message);
                        }
                    });
                }
            }
        });

        yesbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send the accepted request back to its sender, then drop it from our own list
                message.state = true;
                // The same object is sent, so the sender gets this user's details under the
                // receptor fields, plus state true.
                FirebaseHelper.sendRequest(context, message.remitenteUid, message );

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                FirebaseDatabase.getInstance().getReference("Solicitudes").child(user.getUid()).child(message.idSolicitud).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        MensajesAdapter.this.activity.removeMessage(message);
                    }
                });

                // receptorNameUser is this user's name as it was stored in the request, and the
                // notification goes to the sender's UID.
                AlertDialogs.sendNotification(message.remitenteUid, message.receptorNameUser +" has accepted your request, now you can send him a Whatsapp", message.receptorNameUser+" ha aceptado tu solicitud. Corre a enviarle un whatsapp", "Request Accepted!","¡Solicitud Aceptada!");

            }
        });


        return convertView;
    }




}
