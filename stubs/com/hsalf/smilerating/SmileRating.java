// Stand-in for the SmileRating library: a row of five buttons, levels 1 to 5; the chosen one is
// shown at full strength, and choosing calls onRatingSelected(level, reselected).
package com.hsalf.smilerating;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Shows five numbered Buttons, with the unchosen ones at half alpha, unlike the SmileRating
 * library, which draws smiley faces in one custom View.
 */
public class SmileRating extends LinearLayout {
    private OnRatingSelectedListener listener;
    private int selectedLevel;

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int level = 1; level <= 5; level++) {
            final int chosen = level;
            Button button = new Button(context);
            button.setText(String.valueOf(level));
            button.setAlpha(0.5f);
            button.setOnClickListener(v -> select(chosen));
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        this.listener = listener;
    }

    private void select(int level) {
        boolean reselected = level == selectedLevel;
        selectedLevel = level;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i + 1 == level ? 1f : 0.5f);
        }
        if (listener != null) {
            listener.onRatingSelected(level, reselected);
        }
    }

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }
}
