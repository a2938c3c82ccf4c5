// Stand-in for Firebase's push message: the extras of the message intent.
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Unlike Firebase's RemoteMessage, it has no getters.
 */
public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }
}
