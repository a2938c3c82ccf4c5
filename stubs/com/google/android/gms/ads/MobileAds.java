// Stand-in for Google Mobile Ads: no ad network here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        Log.i("Ads", "Mobile Ads initialized for " + applicationCode);
    }
}
