package com.welmetia.dualspace.dualspace.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.talrobex.framework.utils.DisplayUtils;

/**
 * A row of dots, one a page of its pager, the current page's selected.
 */
public class PageIndicaor extends LinearLayout implements ViewPager.OnPageChangeListener {
    private Class<? extends View> indicatorType = IndicatorDot.class;
    private ViewPager viewPager;

    public PageIndicaor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public PageIndicaor show(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public PageIndicaor setIndicatorType(Class<? extends View> type) {
        indicatorType = type;
        return this;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Replaces any page-change listener the pager had before.
        pager.setOnPageChangeListener(this);
        // Dots are not rebuilt on their own; call refresh() again whenever the adapter's page
        // count changes.
        refresh();
    }

    /**
     * Makes a dot for each page of the pager's adapter.
     */
    public void refresh() {
        removeAllViews();
        // With no pager or no adapter, there are no dots.
        int pages = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        int size = DisplayUtils.dp2px(getContext(), 8);
        for (int i = 0; i < pages; i++) {
            try {
                // The type needs a public constructor that takes only a Context; otherwise this
                // throws IllegalStateException.
                View dot = indicatorType.getConstructor(Context.class).newInstance(getContext());
                LayoutParams params = new LayoutParams(size, size);
                // 8dp dots with 4dp on each side, so each dot takes 16dp.
                params.setMargins(size / 2, 0, size / 2, 0);
                addView(dot, params);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Selects the pager's current page; a position past the last dot selects none.
        onPageSelected(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
