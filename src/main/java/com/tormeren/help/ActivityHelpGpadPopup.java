/*
 * Shows a swipeable series of help images chosen by the launching intent's howtostart extra.
 * setupViewPager picks a drawable array from the extra's suffix and wraps each drawable in a new
 * ImageView. It then gives that array to a HelpPagerAdapter and opens on the first page. The page
 * change callbacks are empty, and the pager is not registered with them.
 */
package com.tormeren.help;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.game.motionelf.R;

import java.util.ArrayList;

public class ActivityHelpGpadPopup extends Activity implements OnPageChangeListener  {
	Bundle extras;
	
	public String getHowToStart(Bundle savedInstanceState){
	    	// Reads howtostart from the launching intent, not from the argument. If the intent has
	    	// no extras, getExtras returns null and this throws; if only the key is missing, it
	    	// returns null.
	    	return getIntent().getExtras().getString("howtostart");
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int code = event.getKeyCode();

		if (code == KeyEvent.KEYCODE_BUTTON_A) {
			return super.dispatchKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_DPAD_CENTER));
		} else if (code == KeyEvent.KEYCODE_BUTTON_B) {
			return super.dispatchKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_BACK));
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
    /**
     * Found in the layout by setupViewPager; it shows one page per entry of pageViews.
     */
    private ViewPager viewPager;// 页卡内容
    
    private ImageView[] pageViews;
    
    /**
     * Drawable ids for the chosen help topic; the array's length sets the number of pages.
     */
    private int[]		pageDrawables;
	
	private ArrayList pageViewList;
	
	public void setupViewPager(){
        // 将要分页显示的View装入数组中
        ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        String howtostart = getHowToStart(extras);
        // Suffixes are tested in order and the first match wins: x9 gives three pages, m3 two, de
        // two, ph one and ga three. For example, an extra of "m3" skips the first test and loads
        // the two m3 drawables.
        if ( howtostart.endsWith("x9")){
        	pageDrawables = new int[]{ 
            		R.drawable.help_device_x9_1, 
            		R.drawable.help_device_x9_2,
            		R.drawable.help_device_x9_3 };
        }else if (howtostart.endsWith("m3")){
        	pageDrawables = new int[]{ 
            	  R.drawable.help_device_m3_1, 
                  R.drawable.help_device_m3_2};
        }else if (howtostart.endsWith("de")){
        	pageDrawables = new int[]{ 
                R.drawable.help_device_de_1, 
                R.drawable.help_device_de_2  };
        }else if (howtostart.endsWith("ph")){
          pageDrawables = new int[]{ 
              R.drawable.mobile_1 };
        }else if (howtostart.endsWith("ga")){
        	pageDrawables = new int[]{ 
        	    R.drawable.help_game_full_1,
        	    R.drawable.help_game_full_2,
        	    R.drawable.help_game_full_3};
        }
        pageViewList = new ArrayList();
        // One ImageView per drawable, with the drawable set as its background, so page i shows
        // pageDrawables[i].
        pageViews = new ImageView[pageDrawables.length];
        for (int i = 0; i < pageViews.length; i++) {

        	ImageView imageView = new ImageView(ActivityHelpGpadPopup.this) ; 
        	imageView.setBackgroundResource(pageDrawables[i]); 
            pageViews[i] = imageView;      
            pageViewList.add(pageViews[i]);
        }
        // The adapter keeps this same array, so pages are these exact ImageView instances.
        viewPager.setAdapter(new HelpPagerAdapter(ActivityHelpGpadPopup.this,pageViews));
        viewPager.setCurrentItem(pageViews.length*100);
        
        // The last setCurrentItem decides the start page, so the pager opens on page 0.
        viewPager.setCurrentItem(0);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);
		setupViewPager();
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int position) {
        
	}

}
