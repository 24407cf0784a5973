package com.dralador.mobile.android.common.jazzypager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * A ViewPager with page transition effects. Adapters register each page object under its
 * position (setObjectForPosition), so the page view of a position can be found.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard,
        RotateDown
    }

    /**
     * Largest page rotation in degrees, reached when a page is one page width off centre.
     */
    private static final float RotMax = 15.0f;

    private final HashMap<Integer, Object> mObjs = new HashMap<>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        setPageTransformer(false, effect == TransitionEffect.RotateDown ? new RotateDownTransformer() : null);
    }

    /**
     * The layout that holds the pager, handed in by the screen that shows several pages at once.
     * This pager draws its pages itself and needs nothing of it.
     */
    public void SetParentContainer(LinearLayout ParentContainer) {
    }

    public void setObjectForPosition(Object obj, int position) {
        mObjs.put(position, obj);
    }

    /**
     * The child view showing the page of this position, or null if it is not laid out.
     */
    public View findViewFromObject(int position) {
        Object obj = mObjs.get(position);
        PagerAdapter adapter = getAdapter();
        if (obj == null || adapter == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, obj)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Pages turn about their bottom centre while they slide, leaning with the swipe.
     */
    private static class RotateDownTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position <= -1 || position >= 1) {
                page.setRotation(0);
                return;
            }
            page.setPivotX(page.getMeasuredWidth() * 0.5f);
            page.setPivotY(page.getMeasuredHeight());
            page.setRotation(RotMax * position);
        }
    }
}
