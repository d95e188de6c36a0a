/*
 * Robolectric tests for the help screens. Each of the four device images in the help menu activity
 * is clicked, and the test checks that the intent it starts targets the popup activity with the
 * expected "howtostart" kind. The popup is then built from that intent, and the test checks its
 * pager's page count and that the pager opens on page 0. The X9 popup's attached page backgrounds
 * and the "help_ga" page count are checked from intents built by hand.
 */
package com.tormeren.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.game.motionelf.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu of four opens the swipe pages for its device; the hall opens the game pages (ga). */
@RunWith(RobolectricTestRunner.class)
public class GpadHelpTest {

	/**
	 * The setup() call runs the activity through create, start and resume, so the layout and the
	 * pager's adapter exist before findViewById and getAdapter are called.
	 */
	private static ViewPager pagerFor(Intent intent) {
		ActivityHelpGpadPopup popup = Robolectric.buildActivity(ActivityHelpGpadPopup.class, intent).setup().get();
		return popup.findViewById(R.id.viewPager);
	}

	@Test
	public void menuImagesOpenTheirDevicePages() {
		ActivityHelpGpad menu = Robolectric.buildActivity(ActivityHelpGpad.class).setup().get();
		int[] images = { R.id.ImageView1_up, R.id.ImageView2_up, R.id.ImageView3_up, R.id.ImageView4_up };
		String[] kinds = { "x9", "m3", "de", "ph" };
		int[] pages = { 3, 2, 2, 1 };
		for (int i = 0; i < images.length; i++) {
			menu.findViewById(images[i]).performClick();
			// The getNextStartedActivity call removes the intent it returns, so each pass sees
			// only the intent its own click started. If a click started nothing, started is null
			// and getComponent throws.
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(ActivityHelpGpadPopup.class.getName(), started.getComponent().getClassName());
			assertEquals(kinds[i], started.getStringExtra("howtostart"));
			ViewPager pager = pagerFor(started);
			// The kind is passed as the failure message, so a wrong count names its device.
			assertEquals(kinds[i], pages[i], pager.getAdapter().getCount());
			assertEquals(0, pager.getCurrentItem());
		}

		Intent x9 = new Intent(RuntimeEnvironment.getApplication(), ActivityHelpGpadPopup.class).putExtra("howtostart", "x9");
		// The pager holds the first page and its neighbour, in the X9 drawables' order.
		ViewPager pager = pagerFor(x9);
		Set<Integer> shown = new HashSet<>();
		// Only the attached children are read, not every page the adapter could make.
		for (int i = 0; i < pager.getChildCount(); i++)
			shown.add(shadowOf(pager.getChildAt(i).getBackground()).getCreatedFromResId());
		// Comparing sets ignores the order of the pager's children.
		assertEquals(Set.of(R.drawable.help_device_x9_1, R.drawable.help_device_x9_2), shown);

		// "help_ga" is not among the menu's four kinds, so it is reached here only through a
		// hand-built intent.
		Intent game = new Intent(RuntimeEnvironment.getApplication(), ActivityHelpGpadPopup.class).putExtra("howtostart", "help_ga");
		assertEquals(3, pagerFor(game).getAdapter().getCount());
	}
}
