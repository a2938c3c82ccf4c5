/*
 * A billing service that answers the billing library's calls inside the test process. subscribe
 * binds it under the Play Store's billing action and package, then rebuilds the app's
 * BillingProcessor so it connects here. getSkuDetails prices every requested product, getPurchases
 * reports the one owned subscription, and getBuyIntent only records the product asked for before
 * answering cancelled. The remaining calls answer OK or null and keep no state.
 */
package red.chat.whatsroulette.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.android.vending.billing.IInAppBillingService;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The tests' own billing store, bound to the Robolectric host in place of the Play Store: it has
 * a price for each product, the user owns one subscription, and every purchase asked for is
 * recorded and cancelled.
 */
public class FakeStore extends IInAppBillingService.Stub {
    /**
     * Filled only by getBuyIntent, in call order; tests compare it with the products the buy
     * buttons asked for.
     */
    public final List<String> buyRequests = new ArrayList<>();
    private final String ownedProduct;

    private FakeStore(String ownedProduct) {
        this.ownedProduct = ownedProduct;
    }

    /**
     * Binds a store where the user owns product, and has the app's billing connect to it. The
     * billing library's background tasks then run at once, so the store's answers come in order.
     */
    public static FakeStore subscribe(RouletteAPP app, String product) {
        FakeStore store = new FakeStore(product);
        // Runs AsyncTask bodies on the calling thread, so the billing library's background work is
        // finished by the time the test idles the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Any bindService call with this intent now connects to this store; this is the action and
        // package the billing library binds to.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Store"), store);
        // The old processor is released first so its connection is dropped. The new one binds to
        // this store when it is created, with the app as its handler.
        app.billingProcessor.release();
        app.billingProcessor = new BillingProcessor(app, app.licensekey, app);
        return store;
    }

    private static Bundle response(int code) {
        Bundle response = new Bundle();
        // RESPONSE_CODE 0 is the billing API's OK, and 1 means the user cancelled.
        response.putInt("RESPONSE_CODE", code);
        return response;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
        Bundle owned = response(0);
        ArrayList<String> purchases = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // Only the subscriptions query returns the owned product; in-app queries get empty lists,
        // so the user owns nothing else.
        if ("subs".equals(type)) {
            purchases.add("{\"orderId\":\"1\",\"packageName\":\"" + packageName + "\",\"productId\":\"" + ownedProduct
                    + "\",\"purchaseTime\":1,\"purchaseState\":0,\"developerPayload\":\"\",\"purchaseToken\":\"t\",\"autoRenewing\":true}");
            signatures.add("");
        }
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return owned;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        buyRequests.add(sku);
        // Answering cancelled means no purchase screen is launched and nothing is bought.
        return response(1);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        Bundle details = response(0);
        ArrayList<String> list = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            // The price is built from the id's length: com.whatsme.month has 17 characters, so it
            // costs 17,99 €.
            list.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"" + sku.length() + ",99 €\",\"price_currency_code\":\"EUR\"}");
        }
        details.putStringArrayList("DETAILS_LIST", list);
        return details;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String token) {
        return 0;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String sku, String type, String payload) {
        return null;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String payload, Bundle extras) {
        return null;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String token, Bundle extras) {
        return null;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extras) {
        return 0;
    }
}
