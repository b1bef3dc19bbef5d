// Stand-in for whinc's RatingBar: a row of five star ImageViews; a touched star sets the count and tells the listener.
package com.whinc.widget.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RatingBar extends LinearLayout {
    private static final int MAX_COUNT = 5;

    private int count;
    private OnRatingChangeListener listener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < MAX_COUNT; i++) {
            final int stars = i + 1;
            ImageView star = new ImageView(context);
            star.setAdjustViewBounds(true);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int old = count;
                    setCount(stars);
                    if (listener != null) {
                        listener.onChange(RatingBar.this, old, stars);
                    }
                }
            });
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        setCount(0);
    }

    /** Fills that many stars (clamped to 0..5). */
    public void setCount(int count) {
        this.count = Math.max(0, Math.min(MAX_COUNT, count));
        for (int i = 0; i < MAX_COUNT; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < this.count
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }

    public int getCount() {
        return count;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public interface OnRatingChangeListener {
        void onChange(RatingBar ratingBar, int preCount, int curCount);
    }
}
