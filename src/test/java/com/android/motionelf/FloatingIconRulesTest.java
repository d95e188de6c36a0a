package com.android.motionelf;

import static com.android.motionelf.MotionServiceStartTest.HALL;
import static com.android.motionelf.MotionServiceStartTest.assertMenuShown;
import static com.android.motionelf.MotionServiceStartTest.showInFront;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Message;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The floating icon's rules: icon drag versus tap, the menu commands, the hide countdown. */
@RunWith(RobolectricTestRunner.class)
public class FloatingIconRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private FloatingWindow window;
	private MotionClient savedSender;

	@Before
	public void setUp() throws Exception {
		MotionServiceStartTest.resetService();
		savedSender = FloatingWindow.touchSender;
		FloatingWindow.touchSender = null; // no driver in these tests
		// The service's layout as onCreate makes it, without its socket, UDP and download threads.
		window = Robolectric.buildService(FloatingWindow.class).get();
		window.persistSettings();
		window.initialize();
	}

	@After
	public void tearDown() {
		// The sender is static; this puts back what setUp removed so later tests see it.
		FloatingWindow.touchSender = savedSender;
	}

	@Test
	public void smallMovesAndNearReleasesAreTapsFarDragsStartTheHall() {
		FloatingWindow.profileMatched = true;
		FloatingWindow.motionelfDetected = true;
		window.setIconVisible(true);
		WindowManager.LayoutParams at = window.mainIconHelper.layoutParams;
		// Home and drag distances scale with imageScale, so far stays a far release at any scale.
		int homeY = (int) (80 * MotionHelper.imageScale);
		int far = (int) (200 * MotionHelper.imageScale);

		// A wobble under 3 px after a move leaves the icon; a release near home is a tap that
		// opens the menu, and the icon snaps back.
		touchIcon(MotionEvent.ACTION_DOWN, 10, 40);
		// Moving 4 px puts the icon at x 4. The next step is 2 px each way, under 3, so x stays 4
		// and y stays home.
		touchIcon(MotionEvent.ACTION_MOVE, 14, 40);
		touchIcon(MotionEvent.ACTION_MOVE, 16, 42);
		assertEquals(4, at.x);
		assertEquals(homeY, at.y);
		touchIcon(MotionEvent.ACTION_UP, 16, 42);
		assertMenuShown(window, true);
		assertEquals(0, at.x);
		// While the icon is hidden touches do not move it, but they restart the countdown.
		window.hideCounter = 0;
		touchIcon(MotionEvent.ACTION_DOWN, 10, 40);
		touchIcon(MotionEvent.ACTION_MOVE, 10 + far, 40);
		assertEquals(0, at.x);
		assertEquals(5, window.hideCounter);

		// A drag keeps the grab point; released far from home it starts the hall and snaps back.
		window.resetState();
		window.setIconVisible(true);
		touchIcon(MotionEvent.ACTION_DOWN, 10, 40);
		touchIcon(MotionEvent.ACTION_MOVE, 10 + far, 45);
		// The icon keeps the grab offset: x moves by far, y by 5 from home.
		assertEquals(far, at.x);
		assertEquals(homeY + 5, at.y);
		touchIcon(MotionEvent.ACTION_UP, 10 + far, 45);
		// getNextStartedActivity takes the intent off the queue, so the later null checks see only
		// new starts.
		assertEquals(HALL, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertMenuShown(window, false);
		assertEquals(0, at.x);
		assertEquals(homeY, at.y);
	}

	@Test
	public void menuButtonsAndPadButtonsRunTheirCommands() {
		FloatingWindow.motionelfDetected = true;
		FloatingButton help = (FloatingButton) window.buttons.get(0);
		// Without a key config for the game the menu key (like a tap) opens nothing.
		window.menuHandler.dispatchMessage(new Message());
		assertMenuShown(window, false);

		FloatingWindow.profileMatched = true;
		window.menuHandler.dispatchMessage(new Message());
		assertMenuShown(window, true);
		// Button 0 and pad button 4 switch the key pictures off and on again.
		click(0);
		assertFalse(help.toggled);
		padButton(4);
		assertTrue(help.toggled);
		// Buttons 3 and 4 and pad buttons 5 and 8 do nothing; the menu stays.
		click(3);
		click(4);
		padButton(5);
		padButton(8);
		assertMenuShown(window, true);
		assertNull(shadowOf(app).getNextStartedActivity());
		// Button 2 closes the menu.
		click(2);
		assertMenuShown(window, false);
		assertNull(shadowOf(app).getNextStartedActivity());
		// Pad button 7 starts the hall, as button 1 does, and closes the menu.
		window.menuHandler.dispatchMessage(new Message());
		padButton(7);
		assertEquals(HALL, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertMenuShown(window, false);
		// Starting the hall leaves the help pictures toggled on.
		assertTrue(help.toggled);
	}

	@Test
	public void iconHidesFiveTicksAfterItWasLastShownOrTouched() {
		// The hall in front (no key config): the icon tucks away to its edge tab on the first tick.
		showInFront(app.getPackageName());
		tick();
		assertEquals(View.INVISIBLE, window.mainIcon.getVisibility());
		assertEquals(View.VISIBLE, window.leftIcon.getVisibility());

		// The mouse source makes the view dispatch this as a hover. A hover on the edge tab brings
		// the icon back.
		MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_ENTER, 0, 0, 0);
		hover.setSource(InputDevice.SOURCE_MOUSE);
		window.leftIcon.dispatchGenericMotionEvent(hover);
		assertEquals(View.VISIBLE, window.mainIcon.getVisibility());
		assertEquals(View.INVISIBLE, window.leftIcon.getVisibility());
		tick();
		tick();
		tick();
		// A tap restarts the countdown; with no key config it opens no menu.
		touchIcon(MotionEvent.ACTION_DOWN, 10, 40);
		touchIcon(MotionEvent.ACTION_UP, 10, 40);
		assertMenuShown(window, false);
		for (int i = 1; i <= 4; i++) {
			tick();
			assertEquals("after tick " + i, View.VISIBLE, window.mainIcon.getVisibility());
		}
		tick();
		assertEquals(View.INVISIBLE, window.mainIcon.getVisibility());
		assertEquals(View.VISIBLE, window.leftIcon.getVisibility());

		// The driver's icon key shows and hides it.
		window.iconToggleHandler.dispatchMessage(new Message());
		assertEquals(View.VISIBLE, window.mainIcon.getVisibility());
		window.iconToggleHandler.dispatchMessage(new Message());
		assertEquals(View.INVISIBLE, window.mainIcon.getVisibility());

		// A game without a key config: neither icon nor tab shows.
		showInFront(MotionServiceStartTest.GAME);
		tick();
		assertEquals(View.INVISIBLE, window.mainIcon.getVisibility());
		assertEquals(View.INVISIBLE, window.leftIcon.getVisibility());
	}

	private void tick() {
		// The message is queued and then run by idling the main looper, so the tick has happened
		// when this returns.
		window.refreshHandler.sendEmptyMessage(0);
		ShadowLooper.idleMainLooper();
	}

	private void touchIcon(int action, float rawX, float rawY) {
		MotionServiceStartTest.touch(window.mainIcon, action, rawX, rawY);
	}

	private void click(int button) {
		((FloatingButton) window.buttons.get(button)).iconView.performClick();
	}

	/** A pad button pressed while the menu shows, as MotionClient passes it on. */
	private void padButton(int button) {
		Message msg = new Message();
		// arg1 carries the pad button number.
		msg.arg1 = button;
		window.menuCommandHandler.dispatchMessage(msg);
	}
}
