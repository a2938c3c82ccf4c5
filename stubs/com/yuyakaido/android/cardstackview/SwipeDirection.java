// Stand-in for the CardStackView library's swipe directions.
package com.yuyakaido.android.cardstackview;

public enum SwipeDirection {
    /**
     * Unlike the library, there is no Top or Bottom.
     */
    Left, Right
}
