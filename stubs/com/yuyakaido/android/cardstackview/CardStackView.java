// Stand-in for the CardStackView library: it shows the adapter's card at the top index inside a
// CardContainerView; swipe plays the given animation on that card, then moves on to the next one.
// There is no drag gesture.
package com.yuyakaido.android.cardstackview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.yuyakaido.android.cardstackview.internal.CardContainerView;

public class CardStackView extends FrameLayout {
    private final CardContainerView container;
    private Adapter adapter;
    private CardEventListener listener;
    private int topIndex;
    private boolean paginationReserved;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (paginationReserved) {
                paginationReserved = false;
            } else {
                topIndex = 0;
            }
            showTopCard();
        }
    };

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new CardContainerView(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCardClicked(topIndex);
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        topIndex = 0;
        showTopCard();
    }

    public void setCardEventListener(CardEventListener listener) {
        this.listener = listener;
    }

    public int getTopIndex() {
        return topIndex;
    }

    public CardContainerView getTopView() {
        return container;
    }

    /** The next data change keeps the top index instead of starting the deck over. */
    public void setPaginationReserved() {
        paginationReserved = true;
    }

    public void swipe(final SwipeDirection direction, AnimatorSet animation) {
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                topIndex++;
                showTopCard();
                if (listener != null) {
                    listener.onCardSwiped(direction);
                }
            }
        });
        animation.start();
    }

    private void showTopCard() {
        container.removeAllViews();
        container.setTranslationX(0);
        container.setTranslationY(0);
        container.setRotation(0);
        if (adapter != null && topIndex < adapter.getCount()) {
            // Only the top card is shown, while the library also draws the cards below it in the
            // stack.
            container.addView(adapter.getView(topIndex, null, container));
        }
    }

    public interface CardEventListener {
        /**
         * Never called here, since this stub has no drag, while the library calls onCardDragging
         * and onCardMovedToOrigin as a card is dragged and let go.
         */
        void onCardDragging(float percentX, float percentY);

        void onCardSwiped(SwipeDirection direction);

        void onCardMovedToOrigin();

        void onCardClicked(int index);
    }
}
