package mp3player.music.audioplayer.music.utils;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import mp3player.music.audioplayer.music.R;

/**
 * The draggable player panel of activity_youtube. Its two children are the player (R.id.header) and
 * the details below it (R.id.desc). Maximized, the header sits at the top and the details fill the
 * rest; minimized, the header is docked at half size in the bottom right corner and the details are
 * faded out below the screen. A vertical drag of the header moves it between the two; on release
 * it settles at the nearer end (or the way it was flung). Only the header (and, when open, the
 * details) take touches, so the screen below stays usable while the panel is minimized.
 */
public class YoutubeLayout extends ViewGroup {

	private static final float MIN_SCALE = 0.5f;

	private final ViewDragHelper mDragHelper;
	private final Runnable mSettleRunnable = new Runnable() {
		@Override
		public void run() {
			if (mDragHelper.continueSettling(true)) {
				ViewCompat.postOnAnimation(YoutubeLayout.this, this);
			}
		}
	};
	private View mHeaderView;
	private View mDescView;
	/** 0 = maximized, 1 = minimized. */
	private float mDragOffset = 0f;
	private int mDragRange;
	private boolean mDownOnHeader;

	public YoutubeLayout(Context context) {
		this(context, null);
	}

	public YoutubeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHeaderView = findViewById(R.id.header);
		mDescView = findViewById(R.id.desc);
	}

	/** Opens the panel full size. */
	public void maximize() {
		slideTo(0f);
	}

	/** Docks the player small at the bottom right. */
	public void minimize() {
		slideTo(1f);
	}

	private void slideTo(float offset) {
		if (getHeight() == 0 || mHeaderView.getHeight() == 0) {
			// Not laid out yet (e.g. just made visible): the next layout places it.
			mDragOffset = offset;
			requestLayout();
			return;
		}
		if (mDragHelper.smoothSlideViewTo(mHeaderView, mHeaderView.getLeft(), (int) (offset * mDragRange))) {
			ViewCompat.postOnAnimation(this, mSettleRunnable);
		}
	}

	private boolean isHeaderUnder(float x, float y) {
		float scale = mHeaderView.getScaleX();
		return x >= mHeaderView.getRight() - mHeaderView.getWidth() * scale && x < mHeaderView.getRight()
				&& y >= mHeaderView.getBottom() - mHeaderView.getHeight() * scale && y < mHeaderView.getBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownOnHeader = isHeaderUnder(ev.getX(), ev.getY());
		}
		if (!mDownOnHeader) {
			mDragHelper.cancel();
			return false;
		}
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownOnHeader = isHeaderUnder(ev.getX(), ev.getY());
			if (!mDownOnHeader) {
				// The open details swallow the touch; anything else passes to the views below.
				return mDragOffset < 1f && mDragHelper.isViewUnder(mDescView, (int) ev.getX(), (int) ev.getY());
			}
		}
		mDragHelper.processTouchEvent(ev);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		int headerHeight = mHeaderView.getMeasuredHeight();
		if (headerHeight == 0 || headerHeight >= height) {
			// A player with no height of its own (or all of it) gets the 16:9 video shape.
			headerHeight = width * 9 / 16;
		}
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
		mDescView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(0, height - headerHeight), MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int headerHeight = mHeaderView.getMeasuredHeight();
		mDragRange = Math.max(0, (b - t) - headerHeight);
		int top = (int) (mDragOffset * mDragRange);
		mHeaderView.layout(0, top, r - l, top + headerHeight);
		mDescView.layout(0, top + headerHeight, r - l, top + headerHeight + mDescView.getMeasuredHeight());
		applyOffset();
	}

	private void applyOffset() {
		float scale = 1f - (1f - MIN_SCALE) * mDragOffset;
		mHeaderView.setPivotX(mHeaderView.getWidth());
		mHeaderView.setPivotY(mHeaderView.getHeight());
		mHeaderView.setScaleX(scale);
		mHeaderView.setScaleY(scale);
		mDescView.setAlpha(1f - mDragOffset);
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == mHeaderView && mDownOnHeader;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			mDragOffset = mDragRange == 0 ? 0f : (float) top / mDragRange;
			requestLayout();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			boolean toBottom = yvel > 0 || (yvel == 0 && mDragOffset > 0.5f);
			if (mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), toBottom ? mDragRange : 0)) {
				ViewCompat.postOnAnimation(YoutubeLayout.this, mSettleRunnable);
			}
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return mDragRange;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			return Math.min(Math.max(top, 0), mDragRange);
		}
	}
}
