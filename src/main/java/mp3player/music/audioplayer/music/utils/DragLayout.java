package mp3player.music.audioplayer.music.utils;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A container whose single child (activity_drag's TextView) the user can drag. Every option is off
 * by default: setDragHorizontal and setDragVertical let the child move along x and y (inside this
 * layout), setDragEdge lets drags start at the layout's edges, and setDragCapture makes such an
 * edge drag take hold of the child even though the touch did not start on it.
 */
public class DragLayout extends FrameLayout {

	private final ViewDragHelper mDragHelper;
	private boolean mDragHorizontal = false;
	private boolean mDragVertical = false;
	private boolean mDragEdge = false;
	private boolean mDragCapture = false;
	private boolean mChildMoved = false;
	private int mChildLeft, mChildTop;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());
	}

	public void setDragHorizontal(boolean dragHorizontal) {
		mDragHorizontal = dragHorizontal;
	}

	public void setDragVertical(boolean dragVertical) {
		mDragVertical = dragVertical;
	}

	public void setDragEdge(boolean dragEdge) {
		mDragEdge = dragEdge;
		mDragHelper.setEdgeTrackingEnabled(dragEdge ? ViewDragHelper.EDGE_ALL : 0);
	}

	public void setDragCapture(boolean dragCapture) {
		mDragCapture = dragCapture;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mDragHelper.processTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A child the user has moved keeps its place when the layout is redone.
		View child = getChildAt(0);
		if (mChildMoved && child != null) {
			child.offsetLeftAndRight(mChildLeft - child.getLeft());
			child.offsetTopAndBottom(mChildTop - child.getTop());
		}
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == getChildAt(0) && (mDragHorizontal || mDragVertical);
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			mChildMoved = true;
			mChildLeft = left;
			mChildTop = top;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			if (!mDragHorizontal) {
				return child.getLeft();
			}
			return Math.min(Math.max(left, getPaddingLeft()), getWidth() - getPaddingRight() - child.getWidth());
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			if (!mDragVertical) {
				return child.getTop();
			}
			return Math.min(Math.max(top, getPaddingTop()), getHeight() - getPaddingBottom() - child.getHeight());
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return mDragHorizontal ? getWidth() - child.getWidth() : 0;
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return mDragVertical ? getHeight() - child.getHeight() : 0;
		}

		@Override
		public void onEdgeDragStarted(int edgeFlags, int pointerId) {
			if (mDragCapture && getChildAt(0) != null) {
				mDragHelper.captureChildView(getChildAt(0), pointerId);
			}
		}
	}
}
