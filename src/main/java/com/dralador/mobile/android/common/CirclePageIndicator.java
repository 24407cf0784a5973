/*
 * Draws a centred row of dots, one per page of the attached ViewPager's adapter, filling the dot
 * of the selected page and outlining the rest. setViewPager registers the view as the pager's
 * page-change listener and reads its current page, and after that onPageSelected moves the filled
 * dot and redraws. onMeasure and onDraw both take the count from the adapter, so with no pager or
 * no adapter the view draws nothing and measures only its padding plus 2 px.
 */
package com.dralador.mobile.android.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page's filled, the others outlined.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private int mCurrentPage;
    private final float mRadius;
    private final float mGap;
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are converted from dp to whole pixels once; at density 2 the radius is 8 px and
        // the gap 12 px.
        mRadius = Util.dpToPx(4, context);
        mGap = Util.dpToPx(6, context);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.WHITE);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        // At least 1 px, so the outlined dots stay visible where 1 dp truncates to 0.
        mPaintStroke.setStrokeWidth(Math.max(1, Util.dpToPx(1, context)));
        mPaintStroke.setColor(Color.WHITE);
    }

    /**
     * Call after the pager has its adapter; the dots follow the pager's page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager stops its page changes from moving this view's
        // selection.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        // The new pager may have a different page count, and so a different width, so a new
        // measure is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Width holds count dots and count - 1 gaps; with 3 pages, radius 8 and gap 12 that is 48
        // + 24 + 2 = 74 px plus padding, and resolveSize keeps it within the parent's spec.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(count - 1, 0) * mGap + 2);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // The row of dots is centred in the view.
        float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Each centre is one diameter plus one gap from the previous one; with left 0, radius
            // 8 and gap 12 the centres are 8, 28 and 48.
            float cx = left + mRadius + i * (2 * mRadius + mGap);
            canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only a completed selection moves the filled dot; scroll offsets are ignored, so the dot
        // jumps rather than slides.
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
