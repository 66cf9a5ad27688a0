// Stand-in for PageIndicatorView's com.rd.PageIndicatorView: a plain dot indicator bound to a
// ViewPager. On a page change the app's worm animation (b.e.c.i) moves the selected dot.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final b.e.c.i worm = new b.e.c.i(new b.e.a_2(this));
    private int count;
    private int selection;
    private int radius;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;
    private int frameLeftX;
    private int frameRightX;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub reads no custom XML attributes: the radius always starts at 6dp and the
        // colours at white and gray, unlike PageIndicatorView, which reads its piv_ attributes
        // from attrs.
        setRadius(6);
    }

    public static void c(PageIndicatorView view, int leftX) {
        view.frameLeftX = leftX;
    }

    public static void d(PageIndicatorView view, int rightX) {
        view.frameRightX = rightX;
    }

    public void setViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(this);
        count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        setSelection(pager.getCurrentItem());
        requestLayout();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    /** The radius is in dp. */
    public void setRadius(int radiusDp) {
        radius = (int) (radiusDp * getResources().getDisplayMetrics().density);
        setSelection(selection);
        requestLayout();
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int position) {
        selection = position;
        frameLeftX = xOf(position) - radius;
        frameRightX = xOf(position) + radius;
        invalidate();
    }

    private int xOf(int position) {
        return getPaddingLeft() + radius + position * radius * 4;
    }

    @Override
    public void onPageSelected(int position) {
        if (position == selection) {
            return;
        }
        int fromX = xOf(selection);
        int toX = xOf(position);
        selection = position;
        worm.c.cancel();
        worm.b(fromX, toX, radius, toX > fromX).c.start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + Math.max(0, count * radius * 4 - radius * 2);
        int height = getPaddingTop() + getPaddingBottom() + radius * 2;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int y = getPaddingTop() + radius;
        paint.setColor(unselectedColor);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(xOf(i), y, radius, paint);
        }
        paint.setColor(selectedColor);
        canvas.drawRoundRect(frameLeftX, y - radius, frameRightX, y + radius, radius, radius, paint);
    }
}
