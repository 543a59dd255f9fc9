/*
 * Tests that DragActivity turns boolean intent extras into DragLayout options. start sets each
 * given key to true, sets up the activity and returns the layout's first child, the box. drag
 * plays a finger on the layout: a down event, ten evenly spaced moves and an up event. The checks
 * read the box's left and top edges, which show on which axes it moved and whether it stayed
 * inside the layout.
 */
package mp3player.music.audioplayer.music.utils;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mp3player.music.audioplayer.music.R;
import mp3player.music.audioplayer.music.TestLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** DragActivity's extras switch on DragLayout's options; a drag moves the box on those axes only. */
@RunWith(RobolectricTestRunner.class)
public class DragActivityTest {

	@Test
	public void dragMovesTheBoxOnlyOnTheAxesTheExtrasAllow() {
		View box = start("horizontal");
		// From (30,30) to (130,110) is a move of (100,80), so horizontal alone gives left 100 with
		// top unchanged, and vertical alone gives top 80.
		drag(box, 30, 30, 130, 110);
		assertEquals(100, box.getLeft());
		assertEquals(0, box.getTop());

		box = start("vertical");
		drag(box, 30, 30, 130, 110);
		assertEquals(0, box.getLeft());
		assertEquals(80, box.getTop());

		box = start();
		drag(box, 30, 30, 130, 110);
		// With no extras the box does not move at all.
		assertEquals(0, box.getLeft());
		assertEquals(0, box.getTop());
	}

	@Test
	public void boxStaysInsideTheLayoutAndKeepsItsPlaceOnRelayout() {
		View box = start("horizontal", "vertical");
		View layout = (View) box.getParent();
		// A drag far past the layout stops the box at its right and bottom edges.
		drag(box, 30, 30, 2000, 2000);
		assertEquals(layout.getWidth() - box.getWidth(), box.getLeft());
		assertEquals(layout.getHeight() - box.getHeight(), box.getTop());

		// After a new layout pass, the box stays where the drag left it.
		layout.requestLayout();
		TestLibrary.idle();
		assertEquals(layout.getWidth() - box.getWidth(), box.getLeft());
		assertEquals(layout.getHeight() - box.getHeight(), box.getTop());
	}

	@Test
	public void edgeDragTakesTheBoxOnlyWithCapture() {
		// The touch starts at the left edge, below the box.
		View box = start("horizontal", "edge", "capture");
		// x=2 touches the left edge, and y=300 keeps the touch off the box, so only an edge drag
		// can move it.
		drag(box, 2, 300, 102, 300);
		assertTrue(box.getLeft() > 0);
		assertEquals(0, box.getTop());

		box = start("horizontal", "edge");
		drag(box, 2, 300, 102, 300);
		// Without capture, the same edge drag leaves the box in place.
		assertEquals(0, box.getLeft());
	}

	private static View start(String... extras) {
		Intent intent = new Intent(TestLibrary.app(), DragActivity.class);
		for (String extra : extras) {
			intent.putExtra(extra, true);
		}
		DragActivity activity = Robolectric.buildActivity(DragActivity.class, intent).setup().get();
		TestLibrary.idle();
		return ((DragLayout) activity.findViewById(R.id.dragLayout)).getChildAt(0);
	}

	/** Down, ten moves and up on the DragLayout, as a finger does. */
	private static void drag(View box, float x0, float y0, float x1, float y1) {
		View layout = (View) box.getParent();
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Move i lies at fraction i/10 of the way, 10 ms apart; for i=5, x goes from 30 toward 130
		// to 80.
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		// The up event comes 200 ms after the down, at the end point.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
		TestLibrary.idle();
	}
}
