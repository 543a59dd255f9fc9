package mp3player.music.audioplayer.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Rotary knob of a fixed size: the stator image is the still background and the rotor image is
 * drawn on top, turned to the current percentage. 0 points 135 degrees left of straight up and
 * 100 points 135 degrees right of it. Dragging round the centre turns the rotor to the finger and
 * reports the new percentage; a tap without a drag switches between the on and off rotor images.
 */
public class RoundKnobButton extends View {

	/**
	 * Receives the knob's changes. Neither method is called by setRotorPercentage.
	 */
	public interface RoundKnobButtonListener {
		void onStateChange(boolean newstate);

		void onRotate(int percentage);
	}

	private static final float MIN_ANGLE = -135f, SWEEP = 270f;

	private final Bitmap mStator, mRotorOn, mRotorOff;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final int mWidth, mHeight, mTouchSlop;
	private RoundKnobButtonListener mListener;
	private boolean mState = true;
	private int mPercentage;
	private float mDownX, mDownY;
	private boolean mDragging;

	/**
	 * The three drawables are decoded and scaled to width x height pixels, which is also the
	 * view's size.
	 */
	public RoundKnobButton(Context context, int statorDrawableId, int rotorOnId, int rotorOffId,
			int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		mStator = scaled(statorDrawableId);
		mRotorOn = scaled(rotorOnId);
		mRotorOff = scaled(rotorOffId);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private Bitmap scaled(int drawableId) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
		return Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
	}

	public void SetListener(RoundKnobButtonListener listener) {
		mListener = listener;
	}

	/**
	 * Turns the rotor to the given percentage, clamped to 0..100, without notifying the listener.
	 */
	public void setRotorPercentage(int percentage) {
		mPercentage = Math.max(0, Math.min(100, percentage));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mStator, 0, 0, mPaint);
		canvas.save();
		canvas.rotate(MIN_ANGLE + SWEEP * mPercentage / 100f, mWidth / 2f, mHeight / 2f);
		canvas.drawBitmap(mState ? mRotorOn : mRotorOff, 0, 0, mPaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mDragging = false;
			// Keeps a scrolling parent from taking over the drag.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// Degrees clockwise from straight up; the gap at the bottom is clamped to the
				// nearer end.
				double angle = Math.toDegrees(Math.atan2(x - mWidth / 2f, mHeight / 2f - y));
				angle = Math.max(MIN_ANGLE, Math.min(MIN_ANGLE + SWEEP, angle));
				int percentage = (int) Math.round((angle - MIN_ANGLE) * 100 / SWEEP);
				if (percentage != mPercentage) {
					setRotorPercentage(percentage);
					if (mListener != null) {
						mListener.onRotate(percentage);
					}
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				mState = !mState;
				invalidate();
				if (mListener != null) {
					mListener.onStateChange(mState);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
