/*
 * Lists requests this user sent that were accepted, showing each receiver's name, status and
 * photo. Its one button opens a WhatsApp chat with the receiver's phone, pre-filled with a
 * standard text from resources. The adapter only reads the caller's list and never changes it.
 */
package red.chat.whatsroulette.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import red.chat.whatsroulette.Models.MensajesModel;
import red.chat.whatsroulette.R;

public class SolicitudesAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<MensajesModel> messages ;

    public SolicitudesAdapter(Context context, ArrayList<MensajesModel> msg){
        this.context = context;
        this.messages = msg ;
    }

    /**
     * Builds an api.whatsapp.com send link and opens it with ACTION_VIEW, so any app that can
     * handle the link may open it.
     */
    void sendWhatsappMessage(String remotephone , String message) {
        // Only the "+" is removed, so "+34600111222" becomes "34600111222", and other characters
        // pass through unchanged.
        String toNumber = remotephone.replace("+", "");

        String url = "https://api.whatsapp.com/send?phone="+ toNumber +"&text=" + message;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // Needed because the stored context may not be an Activity, and starting an activity from
        // a non-Activity context needs a new task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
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
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.solicitudesitem, parent, false);
        }

        TextView nametxt = (TextView) convertView.findViewById(R.id.namesoli);
        SimpleDraweeView imgprofile = (SimpleDraweeView) convertView.findViewById(R.id.photosoli);
        TextView statettxt = (TextView) convertView.findViewById(R.id.statesoli);

        Button wabutton = (Button) convertView.findViewById(R.id.sendwhatsapp);


        // The receptor fields hold the side that accepted, so those are what this row shows.
        final MensajesModel message = messages.get(position);
        nametxt.setText(message.receptorNameUser);
        statettxt.setText(message.receptorStateUser);
        imgprofile.setImageURI(Uri.parse(message.receptorUriPhoto));

        wabutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWhatsappMessage(message.receptorPhone, context.getString(R.string.standarwhatsmessage));
            }
        });


        return convertView;
    }





}
