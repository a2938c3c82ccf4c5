/*
 * Subscription screen: it gets the shared RouletteAPP, lets it fill the price text and both buy
 * buttons, and sends each button to that app's month or year purchase. The store's reply comes
 * back through onActivityResult to the app's billing processor.
 */
package red.chat.whatsroulette.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import red.chat.whatsroulette.R;

/**
 * Shows the store's prices, once it has answered, and buys the month or the year subscription.
 */
public class SuscriptionActivity extends AppCompatActivity {

    RouletteAPP app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suscriptionlayout);
        setTitle(R.string.suscriptions);
        app = (RouletteAPP) getApplication();

        Button buyMonth = (Button) findViewById(R.id.buymonth);
        Button buyYear = (Button) findViewById(R.id.buyyear);
        app.updatePrices((TextView) findViewById(R.id.espungasprices), buyMonth, buyYear);

        buyMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is passed on each purchase because the store's answer comes back
                // through this activity's onActivityResult.
                app.purchaseMonth(SuscriptionActivity.this);
            }
        });
        buyYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.purchaseYear(SuscriptionActivity.this);
            }
        });
    }

    /**
     * The store answers the purchase here; the billing processor reads it and tells RouletteAPP.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns false for results that aren't the billing flow's, and those
        // go on to the default handling.
        if (!app.billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
