/*
 * Lists the signed-in user's entries under the "Solicitudes" node whose state is false, with a
 * blocking dialog while the single read runs. loadMessages attaches the adapter to the messages
 * list at once and fills the list when the data arrives. removeMessage drops one entry and
 * switches the empty-state text. Non-subscribers also get an interstitial that is shown as soon as
 * it loads.
 */
package red.chat.whatsroulette.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import red.chat.whatsroulette.Models.MensajesModel;
import red.chat.whatsroulette.R;
import red.chat.whatsroulette.adapters.MensajesAdapter;
import red.chat.whatsroulette.firebase.FirebaseHelper;

public class MensajesActivity extends AppCompatActivity {

    ListView listView;
    TextView emptyText;
    MensajesAdapter adapter;
    ProgressDialog loadingDialog;
    /**
     * List given to the adapter in loadMessages; loadMessages and removeMessage change it in place
     * and then notify the adapter.
     */
    ArrayList<MensajesModel> messages;
    private InterstitialAd interstitialAd;

    /**
     * Removes the entry by equals(), refreshes the list, and shows the empty text once no entries
     * are left.
     */
    public void removeMessage(MensajesModel message){
        messages.remove(message);
        adapter.notifyDataSetChanged();
        if(messages.size()>0){
            emptyText.setVisibility(View.INVISIBLE);
        }
        else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter is assigned just after the listener is registered; Firebase delivers
     * onDataChange later on the main thread, so adapter is already set when the callback uses it.
     */
    void loadMessages() {
        FirebaseDatabase.getInstance().getReference("Solicitudes").child(FirebaseHelper.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    final MensajesModel item = child.getValue(MensajesModel.class);
                    if(item!=null) {
                        // Entries whose state is true are skipped, but the adapter is still
                        // notified for each non-null child.
                        if(!item.state)
                            messages.add(item);
                        adapter.notifyDataSetChanged();
                    }
                }

                // emptyText is only hidden here; with no entries it keeps the visibility from the
                // layout.
                if(messages.size()>0){
                    emptyText.setVisibility(View.INVISIBLE);
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // The dialog is not cancelable, so it must be dismissed on failure as well as on
                // success.
                loadingDialog.dismiss();
                Toast.makeText(MensajesActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
           adapter = new MensajesAdapter(MensajesActivity.this,messages,MensajesActivity.this );
           listView.setAdapter(adapter);
           adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensajeslayout);
        listView = (ListView) findViewById(R.id.listsolicitudes);
        emptyText = (TextView) findViewById(R.id.nopeti);
        setTitle(R.string.mensajes);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setElevation(0.0F);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        if (messages == null) {
            messages = new ArrayList<>();
        }
        loadingDialog = new ProgressDialog(MensajesActivity.this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.cargandomensajes));
        loadingDialog.show();
        loadMessages();

        // Reads the static flag written by MainActivity.onResume and the billing callbacks; while
        // it is false the ad is loaded.
        if (!MainActivity.subscribed) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1").addTestDevice("YOUR_TEST_DEVICE_ID_2").build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Shows the ad as soon as it loads, which may be over the loading dialog or
                    // the list.
                    interstitialAd.show();
                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar behaves like the back button.
        boolean action=false;
        switch (item.getItemId()) {
            case android.R.id.home:
                action=true;
                onBackPressed();
                break;
            default:
                action=super.onOptionsItemSelected(item);
        }
        return action;
    }

}
