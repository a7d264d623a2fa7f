package ru.sollenix.guide;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The guide's tab strip: a TabLayout with one tab per page of the pager (titled by the adapter's
 * page titles) that follows the pager and hands its page changes on to a listener. Being a
 * TabLayout, it also serves the diary's screen, which shares the layout.
 */
public class SlidingTabsView extends TabLayout {

    private ViewPager viewPager;

    public SlidingTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        setupWithViewPager(viewPager);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }
}
