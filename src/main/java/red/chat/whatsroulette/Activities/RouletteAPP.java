/*
 * Application class that sets up Fresco image loading, OneSignal push and a BillingProcessor for a
 * monthly and a yearly subscription. The billing callbacks keep MainActivity.subscribed current:
 * onBillingInitialized loads listing details and owned purchases, onProductPurchased sets the flag
 * after a purchase, and isSubscribed recomputes it from the auto-renew state. purchaseMonth and
 * purchaseYear start the subscription flow from a given activity.
 */
package red.chat.whatsroulette.Activities;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.onesignal.OneSignal;

import red.chat.whatsroulette.R;

public class RouletteAPP extends Application implements BillingProcessor.IBillingHandler {

    /**
     * Null until onBillingInitialized fills it; updatePrices checks for that.
     */
    SkuDetails yearDetails;
    SkuDetails monthDetails;

    String monthproductid = "com.whatsme.month";
    String yearproductid = "com.whatsme.year";

    String licensekey = "YOUR_LICENSE_KEY";

    /**
     * Created in onCreate; every purchase and lookup method here uses it.
     */
    BillingProcessor billingProcessor;

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Errors are only logged; the subscription flag is not changed.
        Log.d("ERROR TIENDA","CODIGO DE ERROR: "+error);
    }

    public void purchaseMonth(Activity context) {
        billingProcessor.subscribe(context, monthproductid);
    }

    /**
     * Leaves the texts unchanged until both SkuDetails have been loaded in onBillingInitialized().
     */
    public void updatePrices(TextView espungasprices, TextView buymonth, TextView buyyear) {
        if (monthDetails != null && yearDetails != null) {
            espungasprices.setText(String.format(getString(R.string.preciostienda), monthDetails.priceText, monthDetails.currency, yearDetails.priceText, yearDetails.currency));
            buymonth.setText(String.format(getString(R.string.buymonth), monthDetails.priceText, monthDetails.currency));
            buyyear.setText(String.format(getString(R.string.buyyear), yearDetails.priceText, yearDetails.currency));
        }

    }

    @Override
    public void onProductPurchased(String s, TransactionDetails details) {
        // Either subscription id sets the flag; any other product id is only logged.
        if (s.equals(monthproductid)) {
            MainActivity.subscribed=true;
        } else if (s.equals(yearproductid)) {
            MainActivity.subscribed=true;
        }
        Log.d("PRODUCTO COMPRADO", s);
    }

    @Override
    public void onBillingInitialized() {
        monthDetails = billingProcessor.getSubscriptionListingDetails(monthproductid);
        yearDetails = billingProcessor.getSubscriptionListingDetails(yearproductid);
        billingProcessor.loadOwnedPurchasesFromGoogle();
        // Computed after the owned purchases are loaded, so a subscription bought earlier on
        // another install is reflected at start-up.
        MainActivity.subscribed=isSubscribed();
    }

    public void purchaseYear(Activity context) {
        billingProcessor.subscribe(context, yearproductid);
    }

    /**
     * Reloads owned purchases, then returns true when either subscription's transaction reports
     * autoRenewing. Example: month with renewal off and year with renewal on gives true; no
     * transaction for either product gives false.
     */
    public boolean isSubscribed() {
        billingProcessor.loadOwnedPurchasesFromGoogle();
        Boolean y_active = false;
        Boolean m_active = false;
        Boolean subscribed = false;
        TransactionDetails yearT = billingProcessor.getSubscriptionTransactionDetails(yearproductid);
        if (yearT != null) {
            Log.i("COÑO SACA ALGO", "" + yearT.purchaseInfo.purchaseData.purchaseTime);
             y_active = yearT.purchaseInfo.purchaseData.autoRenewing;
        }

        TransactionDetails monthT =  billingProcessor.getSubscriptionTransactionDetails(monthproductid);
        if( monthT!= null){
            m_active = monthT.purchaseInfo.purchaseData.autoRenewing;
        }

        if(m_active||y_active){
            subscribed = true;
        }

        Log.i("MIERDAS","ESTADO DE SUSCRIPCION = "  + subscribed);


        return subscribed;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco is set up with progressive JPEG decoding, downsampling, and resize and rotate for
        // network images.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setProgressiveJpegConfig(new SimpleProgressiveJpegConfig()).setResizeAndRotateEnabledForNetwork(true).setDownsampleEnabled(true).build());
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        // Created last; onBillingInitialized fires once the billing service connects.
        billingProcessor = new BillingProcessor(this, licensekey, this);

    }


}
