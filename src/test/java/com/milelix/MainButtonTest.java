/*
 * Checks the floating member button that MainButton adds over the game after login. A tap opens
 * one member page, hideBarIcon removes the button, and a dropped button snaps to the nearer edge,
 * then slides half off it. The helpers build touch events by hand and advance the main looper so
 * posted animations and callbacks run.
 */
package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.milelix.activity.WebActivity;
import com.milelix.main.Funmilyframework;
import com.milelix.main.MainButton;

import java.time.Duration;

import org.junit.Test;

public class MainButtonTest extends SdkTestBase {

	private ImageButton button(boolean isCanMove) throws Exception {
		login();
		// The button is 75 wide here; the margins checked below are derived from that width.
		Funmilyframework.MainButton(gameActivity, isCanMove, 75, 75, 0, 0, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return find(gameActivity, ImageButton.class);
	}

	private static void touch(ImageButton bar, int action, long downTime, long time, int x, int y) {
		bar.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
	}

	/** Drags the button and lets it go at x; its left margin then, and 3 s later. */
	private static int[] dropAt(ImageButton bar, int x) {
		long down = SystemClock.uptimeMillis();
		touch(bar, MotionEvent.ACTION_DOWN, down, down, 30, 30);
		// The move travels far from the down point, so the gesture counts as a drag and opens no
		// page.
		touch(bar, MotionEvent.ACTION_MOVE, down, down + 200, x, 200);
		touch(bar, MotionEvent.ACTION_UP, down, down + 250, x, 200);
		// Read before idling: the snap to the edge is immediate, while the slide half off runs on
		// the looper.
		int dropped = ((FrameLayout.LayoutParams) bar.getLayoutParams()).leftMargin;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return new int[] { dropped, ((FrameLayout.LayoutParams) bar.getLayoutParams()).leftMargin };
	}

	/** A tap opens one member page. */
	private void tap(ImageButton bar) {
		long down = SystemClock.uptimeMillis();
		touch(bar, MotionEvent.ACTION_DOWN, down, down, 30, 30);
		touch(bar, MotionEvent.ACTION_UP, down, down + 50, 30, 30);
		// The tap started exactly one WebActivity: launch takes it and none is left.
		launch(WebActivity.class);
		assertFalse(started());
	}

	@Test
	public void aTapOpensTheMemberPageAndHideRemovesTheButton() throws Exception {
		ImageButton bar = button(true);
		tap(bar);
		assertEquals(Funmilyframework.GetMemberURL(), WebActivity.StartUrl);
		MainButton.hideBarIcon();
		shadowOf(Looper.getMainLooper()).idle();
		// The button's container has been detached from the game's view tree.
		assertNull(bar.getParent().getParent());
	}

	@Test
	public void aFixedButtonOpensTheMemberPageOncePerTap() throws Exception {
		tap(button(false));
	}

	@Test
	public void aDroppedButtonSnapsToItsSideThenSlidesHalfOff() throws Exception {
		ImageButton bar = button(true);
		int width = gameActivity.getWindowManager().getDefaultDisplay().getWidth();
		// Dropped at width-40, right of centre, the button snaps to left margin width-75, flush
		// right, then slides 35 px off the edge. Dropped at 40 it snaps to 0, then slides to -35.
		int[] right = dropAt(bar, width - 40);
		assertEquals(width - 75, right[0]);
		assertEquals(width - 75 + 35, right[1]);
		int[] left = dropAt(bar, 40);
		assertEquals(0, left[0]);
		assertEquals(-35, left[1]);
		assertFalse(started());
	}
}
