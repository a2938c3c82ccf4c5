/*
 * Shows a swipeable stack of other users' profiles and sends the signed-in user to login, profile
 * setup or the card screen. onResume checks Firebase auth, then checkProfile reads the user's own
 * record. When the profile is complete, loadCurrentUser and loadUsers fill currentUser and the
 * users list from the "Users" node. The start button shows a loading dialog for four seconds, then
 * builds a CardAdapter from a copy of users and, for non-subscribers, shows an interstitial ad if
 * one has loaded. Each swipe checks the remaining cards and refills the adapter from users once
 * none are left, so the stack cycles through the same list again.
 */
package red.chat.whatsroulette.Activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.onesignal.OneSignal;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.SwipeDirection;
import com.yuyakaido.android.cardstackview.internal.CardContainerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import red.chat.whatsroulette.Models.User;
import red.chat.whatsroulette.R;
import red.chat.whatsroulette.adapters.CardAdapter;
import red.chat.whatsroulette.firebase.FirebaseHelper;

public class MainActivity extends AppCompatActivity {

    /**
     * Profiles from the database, without the current user and without incomplete profiles; every
     * adapter fill takes a copy of this list, so clearing it in loadUsers leaves cards already
     * handed out untouched.
     */
    final ArrayList<User> users = new ArrayList<>();
    public int paginateThreshold = 5;
    /**
     * Process-wide flag that decides whether interstitials are shown here and in MensajesActivity;
     * written in onResume from RouletteAPP.isSubscribed and by RouletteAPP's billing callbacks.
     */
    public static boolean subscribed;
    ProgressDialog loadingDialog;
    private CardStackView cardStack;
    private CardAdapter adapter;
    private LinearLayout startContainer;
    /**
     * Filled asynchronously by loadCurrentUser; loadUsers compares each record's UID against it.
     */
    public User currentUser;
    private InterstitialAd interstitialAd;

    /**
     * Looks up the stack view, so it must run after setContentView; the listener reads adapter,
     * which is only assigned in startRoulette's delayed task.
     */
    private void setupCardStack() {
        cardStack = (CardStackView) findViewById(R.id.cardholder);
        cardStack.setCardEventListener(new CardStackView.CardEventListener() {
            @Override
            public void onCardSwiped(SwipeDirection direction) {
                Log.d("CardStackView", "onCardSwiped: " + direction.toString());
                Log.d("CardStackView", "topIndex: " + cardStack.getTopIndex() + " Quedan : " + adapter.getCount());
                // Called for its side effect: when the top index has passed the last card it
                // appends users again through reloadCards; the returned list is ignored here.
                collectRemainingCards();
                // Only logs, and only when exactly five cards remain from the top, e.g. top index
                // 15 with 20 cards; nothing is loaded at this point.
                if (cardStack.getTopIndex() == (adapter.getCount() - 5)) {
                    Log.d("CardStackView", "Paginate: " + cardStack.getTopIndex());
                }
            }

            @Override
            public void onCardClicked(int index) {
                Log.d("CardStackView", "onCardClicked: " + index);

            }

            @Override
            public void onCardMovedToOrigin() {
                Log.d("CardStackView", "onCardMovedToOrigin");
            }

            @Override
            public void onCardDragging(float ratio, float degree) {

            }
        });
    }

    /**
     * Each press builds a new adapter after the delay, so the stack restarts from the first user
     * in the current users list.
     */
    private void startRoulette() {
        cardStack.setVisibility(View.GONE);
        loadingDialog = new ProgressDialog(MainActivity.this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.conectandopersonas));
        loadingDialog.show();
        startContainer.setVisibility(View.VISIBLE);


        // The Handler is created on the main thread inside a click, so run() executes there and
        // may touch views and dialogs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter = createAdapter();
                cardStack.setAdapter(adapter);
                cardStack.setVisibility(View.VISIBLE);
                startContainer.setVisibility(View.INVISIBLE);
                loadingDialog.dismiss();
                // Non-subscribers see the interstitial, but only when interstitialAd.isLoaded() returns
                // true. subscribed is the static value refreshed in onResume and by the billing
                // callbacks.
                if (!subscribed) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }
        }, 4000);
    }

    /**
     * Passes a copy rather than users itself, so later clear() or reload calls on users do not
     * change this adapter's items.
     */
    private CardAdapter createAdapter() {
        CardAdapter adapter = new CardAdapter(getApplicationContext(), MainActivity.this);
        adapter.addAll(copyUsers());
        return adapter;
    }

    /**
     * Appends another full copy of users after the swiped cards, so the adapter grows by
     * users.size() each time the stack runs out; setPaginationReserved is called before
     * notifyDataSetChanged so CardStackView handles the change as a pagination.
     */
    private void reloadCards() {
        cardStack.setPaginationReserved();
        adapter.addAll(copyUsers());
        adapter.notifyDataSetChanged();
    }

    private List<User> copyUsers() {
        List<User> copy = new ArrayList<>();
        copy.addAll(users);
        return copy;
    }

    /**
     * Returns the items from the top index to the end, e.g. with 10 cards and top index 7 that is
     * items 7, 8 and 9; when none remain (top index 10 of 10) it refills through reloadCards but
     * still returns the empty list for this call.
     */
    private LinkedList<User> collectRemainingCards() {
        LinkedList<User> cards = new LinkedList<>();
        for (int i = cardStack.getTopIndex(); i < adapter.getCount(); i++) {
            cards.add(adapter.getItem(i));
        }
        if (cards.size() == 0) {
            reloadCards();
        }
        return cards;
    }

    // Clears the hardware menu key flag so the overflow menu is always shown
    private void disablePermanentMenuKey() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // getDeclaredField throws rather than returning null when the field is absent; any
            // failure here is caught and only logged, leaving the default menu behavior.
            Field menuKeyFlag = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyFlag != null) {
                menuKeyFlag.setAccessible(true);
                menuKeyFlag.setBoolean(config, false);
            }
        } catch (Exception ex) {
            Log.d("TAG", ex.getLocalizedMessage());
        }
    }

    /**
     * users is emptied at once but refilled only when the snapshot arrives. The current user is
     * left out by UID, so currentUser must be set before the data comes in. Unfinished profiles
     * have no photos and are left out too.
     */
    void loadUsers() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Users");
        users.clear();
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The listener is single-value, so later database changes are not seen until
                // loadUsers runs again, which happens on each onResume through checkProfile.
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    final User user = child.getValue(User.class);
                    if(!user.UID.equals(currentUser.UID) && user.profileComplete)
                        users.add(user);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // On a failed read users stays empty, so a later start shows no cards.
                Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Does nothing when no cards remain, but the emptiness check itself refills the adapter in
     * that case. The card rotates to -10 degrees over 200 ms while, after a 100 ms delay, it moves
     * 2000 px left and 500 px down over 500 ms, 600 ms in all.
     */
    public void swipeLeft(){
        if(!collectRemainingCards().isEmpty()) {

            CardContainerView view = cardStack.getTopView();

            // With a single value the animator starts from the view's current rotation, which may
            // be nonzero after a partial drag.
            ValueAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("rotation", -10f));
            rotation.setDuration(200);

            ValueAnimator translationX = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("translationX", 0f, -2000f));
            ValueAnimator translationY = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("translationY", 0f, 500f));

            translationX.setStartDelay(100);
            translationY.setStartDelay(100);
            translationX.setDuration(500);
            translationY.setDuration(500);

            AnimatorSet cardAnimationSet = new AnimatorSet();
            cardAnimationSet.playTogether(rotation, translationX, translationY);
            cardStack.swipe(SwipeDirection.Left, cardAnimationSet);
        }
    }

    /**
     * Mirrors swipeLeft with +10 degrees and +2000 px so the card leaves to the right.
     */
    public void swipeRight(){
        if(!collectRemainingCards().isEmpty()) {

            CardContainerView view = cardStack.getTopView();

            ValueAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("rotation", 10f));
            rotation.setDuration(200);

            ValueAnimator translationX = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("translationX", 0f, 2000f));
            ValueAnimator translationY = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("translationY", 0f, 500f));

            translationX.setStartDelay(100);
            translationY.setStartDelay(100);
            translationX.setDuration(500);
            translationY.setDuration(500);

            AnimatorSet cardAnimationSet = new AnimatorSet();
            cardAnimationSet.playTogether(rotation, translationX, translationY);
            cardStack.swipe(SwipeDirection.Right, cardAnimationSet);

        }
}
    /**
     * Non-cancelable dialog; either button only closes it.
     */
    void showRateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getResources().getString(R.string.vote));
        builder.setMessage(getResources().getString(R.string.gplay_vote))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Reads only while currentUser is null, so the record is fetched once per activity instance.
     * The result arrives asynchronously, and checkProfile starts loadUsers right after this call
     * without waiting for it.
     */
    void loadCurrentUser(){
        if(currentUser==null) {
            FirebaseDatabase.getInstance().getReference("Users").child(FirebaseHelper.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    currentUser = dataSnapshot.getValue(User.class);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the notification with Android id 1 from the tray when this screen is created.
        OneSignal.cancelNotification(1);

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        setContentView(R.layout.activity_main);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        disablePermanentMenuKey();

        if(getSupportActionBar()!=null)
            getSupportActionBar().setElevation(0.0F);

        setupCardStack();

        final Button startRoulette = (Button) findViewById(R.id.startroulette);
        startContainer = (LinearLayout) findViewById(R.id.startcontainer);

        startRoulette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRoulette();
            }
        });

        // The ad is requested here and again after every close; startRoulette shows it only if
        // loading has finished by the time its delay ends.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1").addTestDevice("YOUR_TEST_DEVICE_ID_2").build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Requests a new ad each time the ad is closed, so a later start
                // has one to show.
                interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1").addTestDevice("YOUR_TEST_DEVICE_ID_2").build());
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the five items handled here; any other id is left to the superclass.
        int id = item.getItemId();
        boolean action=true;
        switch (id){
            case R.id.mensajes:
                startActivity(new Intent(MainActivity.this,MensajesActivity.class));
                break;
            case R.id.solicitudes:
                startActivity(new Intent(MainActivity.this,SolicitudesActivity.class));
                break;
            case R.id.updateprofile:
                startActivity(new Intent(MainActivity.this,UpdateProfileActivity.class));
                break;
            case R.id.suscriptions:
                startActivity(new Intent(MainActivity.this,SuscriptionActivity.class));
                break;
            case R.id.rateUs:
                showRateDialog();
                break;
            default:
                action = super.onOptionsItemSelected(item);
        }
        return action;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Returning true keeps the menu displayed with no changes.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every return to this screen; the cast requires RouletteAPP to be the
        // registered Application class, otherwise it throws ClassCastException.
        subscribed = ((RouletteAPP)getApplicationContext()).isSubscribed();
        OneSignal.clearOneSignalNotifications();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if (firebaseUser != null) {
            // Tags this OneSignal device with the Firebase UID.
            OneSignal.sendTag("User_ID",firebaseUser.getUid());
            checkProfile();

        }
        else{
            // No signed-in Firebase user, so the phone login screen is opened.
            FirebaseHelper.openActivity(MainActivity.this,PhoneActivity.class);
        }

    }
    /**
     * Complete profile: load currentUser and users; incomplete: open FirstIntro; no record at all:
     * nothing happens and the screen stays as it is. Because onResume calls this, users is
     * reloaded on every return to the screen.
     */
    void checkProfile() {

        FirebaseDatabase.getInstance().getReference("Users").child(FirebaseHelper.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                if(user!=null){
                    if(user.profileComplete){
                        loadCurrentUser();
                        loadUsers();
                    }
                    else{
                        FirebaseHelper.openActivity(MainActivity.this,FirstIntro.class);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(MainActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


}
