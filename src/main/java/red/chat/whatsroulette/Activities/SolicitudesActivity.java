/*
 * Shows the signed-in user's accepted requests. onCreate sets up the list screen and a loading
 * dialog the user can't cancel, then loadRequests reads Solicitudes/uid once and fills the shared
 * requests list that the adapter draws. Both the data callback and the error callback dismiss the
 * dialog, so the screen is not left blocked once Firebase answers. An error is shown as a long
 * toast.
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

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import red.chat.whatsroulette.Models.MensajesModel;
import red.chat.whatsroulette.R;
import red.chat.whatsroulette.adapters.SolicitudesAdapter;
import red.chat.whatsroulette.firebase.FirebaseHelper;

/**
 * Lists the requests that the other side accepted and sent back (state true).
 */
public class SolicitudesActivity extends AppCompatActivity {

    ListView listView;
    TextView emptyText;
    SolicitudesAdapter adapter;
    ProgressDialog loadingDialog;
    /**
     * Owned by this screen and handed to the adapter by reference, so the callback only has to add
     * to it and then notify the adapter.
     */
    ArrayList<MensajesModel> requests = new ArrayList<>();

    void loadRequests() {
        // A single-value read: later changes under Solicitudes/uid don't refresh the list until
        // the screen is created again.
        FirebaseDatabase.getInstance().getReference("Solicitudes").child(FirebaseHelper.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    MensajesModel item = child.getValue(MensajesModel.class);
                    // Entries that don't map to MensajesModel come back null and are skipped, as
                    // are requests whose state is false.
                    if (item != null && item.state) {
                        requests.add(item);
                    }
                }
                adapter.notifyDataSetChanged();
                // The empty-list text is only ever hidden here, so with no accepted requests it
                // stays as the layout left it.
                if (requests.size() > 0) {
                    emptyText.setVisibility(View.INVISIBLE);
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                loadingDialog.dismiss();
                Toast.makeText(SolicitudesActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // Binds the list to the shared requests list, which stays empty until the callback fills
        // it.
        adapter = new SolicitudesAdapter(SolicitudesActivity.this, requests);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensajeslayout);
        listView = (ListView) findViewById(R.id.listsolicitudes);
        emptyText = (TextView) findViewById(R.id.nopeti);
        setTitle(R.string.solicitudes);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0.0F);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        loadingDialog = new ProgressDialog(SolicitudesActivity.this);
        // Not cancellable, so only the two callbacks close it and the user never sees a
        // half-filled list.
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.cargandomensajes));
        loadingDialog.show();
        loadRequests();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
