// Stand-in for the CardStackView library's frame around the top card.
package com.yuyakaido.android.cardstackview.internal;

import android.content.Context;
import android.widget.FrameLayout;

public class CardContainerView extends FrameLayout {
    public CardContainerView(Context context) {
        super(context);
    }
}
