/*
 * Serves a fixed array of views to a ViewPager, one page per element. Each view is added to the
 * container when its page is needed and removed when it is destroyed. The page object is the view
 * itself, so pages are matched to views by identity.
 */
package com.tormeren.help;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class HelpPagerAdapter extends PagerAdapter {
	final ActivityHelpGpadPopup popup;
    private ImageView[] pageViews;
    
    public HelpPagerAdapter(ActivityHelpGpadPopup parent,ImageView[] views)
    {
    	popup = parent;
    	pageViews = views;
    }
    
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instance that instantiateItem added for this position.
        container.removeView(pageViews[position]);
		
	}

	@Override
	public int getCount() {
		return 	pageViews.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
        // Adds the view at child index 0 and returns it, so isViewFromObject can match the page by
        // identity.
        container.addView(pageViews[position], 0);
        return pageViews[position];
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
