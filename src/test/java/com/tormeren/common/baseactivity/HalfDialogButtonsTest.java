package com.tormeren.common.baseactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.tormeren.common.ScreenMetrics;
import com.tormeren.drivermanage.MainActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The half dialog's yes/no buttons and gamepad keys, on the driver dialog (its one subclass). */
@RunWith(RobolectricTestRunner.class)
public class HalfDialogButtonsTest {

	/**
	 * A full press, down then up, as a gamepad sends it.
	 */
	private static void press(HalfDialog0BaseActivity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void yesRunsCallbackNoClosesBackIsSwallowed() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		AtomicInteger confirmed = new AtomicInteger();
		a.setButtons("是", "否", confirmed::incrementAndGet);
		// Yes has focus on open, so a centre-style key confirms without moving focus.
		assertTrue(a.yesButton.hasFocus());
		// Gamepad A acts as the centre key on the focused yes button.
		press(a, KeyEvent.KEYCODE_BUTTON_A);
		assertEquals(1, confirmed.get());
		a.yesButton.performClick();
		assertEquals(2, confirmed.get());

		// A null label hides its button but keeps its space; a null callback keeps the old one.
		a.setButtons(null, "返回", null);
		assertEquals(View.INVISIBLE, a.yesButton.getVisibility());
		assertEquals(View.VISIBLE, a.noButton.getVisibility());
		// The hidden yes button still runs the kept callback when clicked, raising the count to 3.
		a.yesButton.performClick();
		assertEquals(3, confirmed.get());

		// Back is swallowed; only the no button closes the dialog.
		press(a, KeyEvent.KEYCODE_BACK);
		assertFalse(a.isFinishing());
		a.noButton.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void layoutScalesChildrenToTheScreenOnce() {
		// screenScale is static and shared across tests, so it is restored in finally.
		float saved = ScreenMetrics.screenScale;
		ScreenMetrics.screenScale = 1.5F; // a 1920-wide screen
		try {
			MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			// 120 * 1.5 = 180.
			assertEquals(180, a.iconView.getLayoutParams().width); // 120px in the layout
			// A resize lays the dialog out again: its children keep their scaled size.
			View root = (View) a.iconView.getParent();
			// After a relayout the width is still 180, not 270: the scale is applied once.
			root.layout(0, 0, root.getWidth() + 100, root.getHeight());
			assertEquals(180, a.iconView.getLayoutParams().width);
		} finally {
			ScreenMetrics.screenScale = saved;
		}
	}
}
