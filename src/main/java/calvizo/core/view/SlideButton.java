/*
 * A two-state switch drawn by hand. The on background fills from the left edge to the slider's
 * center, the off background fills from there to the right edge, and the slider image and optional
 * on/off labels are painted over them. init reads custom XML attributes and throws when any of the
 * three required images is missing. onTouchEvent moves mSliderPosition during a drag, and on
 * release it calls setChecked. setChecked starts a Scroller toward the resting end (0 when
 * checked, width minus slider width when unchecked) and stores that end at once. draw reads the
 * Scroller's current x, and a Handler loop repaints every mInterval ms while the window is visible
 * so the slide advances.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Scroller;

import calvizo.core.util.StringUtil;
import calvizo.core.util.ViewUtil;

/**
 * スライダーボタン<br>
 * <br>
 * <div style="color:#f00;font-weight:bold;">Please select a background image<br>
 * and click, it will switch</div>
 * <img src="./doc-files/SlideButton.JPG">
 * <h2>Constants</h2>
 * <dl>
 * <dt>TOUCH_MODE_BACKGROUND</dt>
 * <dd>Switch by clicking a background image<img
 * src="./doc-files/TOUCH_MODE_BACKGROUND.JPG"></dd>
 * <dt>TOUCH_MODE_SLIDER</dt>
 * <dd>Switch by clicking a slider image<img
 * src="./doc-files/TOUCH_MODE_SLIDER.JPG"></dd>
 * <dt>TOUCH_MODE_TOGGLE</dt>
 * <dd>Switch by clicking both, a background and a slider image<img
 * src="./doc-files/TOUCH_MODE_TOGGLE.JPG"></dd>
 * </dl>
 * 
 * 
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class SlideButton extends CompoundButton {
	/**
	 * 画面をクリックした場合に反応する
	 */
	public static final int TOUCH_MODE_BACKGROUND = 1;
	
	/**
	 * スライダー部分をクリックした場合に反応する
	 */
	public static final int TOUCH_MODE_SLIDER = 2;
	
	/**
	 * 画面とスライダー部分の両方をクリックした場合に反応する
	 */
	public static final int TOUCH_MODE_TOGGLE = 3;
	
	/**
	 * To suppress drag handling, to recognize that you have dragged.
	 */
	public static final int IGNORED_DRAG_DISTANCE = 30;
	
	/** none. */
	private static final int NONE = 0;

	/** touched. */
	private static final int TOUCHED = 1;

	/** dragging. */
	private static final int DRAGGING = 3;
	
	/** touched slider. */
	private static final int TOUCHED_SLIDER = 2;
	
	/** context. */
	Context mContext;
	
	/** off background. */
	Drawable mOffBackgroundDrawable;

	/** on background. */
	Drawable mOnBackgroundDrawable;

	/** slider. */
	Drawable mSliderDrawable;

	/** dragged slider. */
	Drawable mDraggedSliderDrawable;

	/** disabled off background. */
	Drawable mDisabledOffBackgroundDrawable;

	/** disabled on background. */
	Drawable mDisabledOnBackgroundDrawable;

	/** disabled slider. */
	Drawable mDisabledSliderDrawable;

	/** off background Rect. */
	Rect mOffBackgroundRect;

	/** on background Rect. */
	Rect mOnBackgroundRect;
	
	/** slider Rect. */
	Rect mSliderRect;

	/** dragged slider Rect. */
	Rect mDraggedSliderRect;

	/** disabled off background Rect. */
	Rect mDisabledOffBackgroundRect;

	/** disabled on background Rect. */
	Rect mDisabledOnBackgroundRect;

	/** disabled slider Rect. */
	Rect mDisabledSliderRect;
	
	/** current slider position. */
	int mSliderPosition;
	
	/** touch mode. */
	int mMode = NONE;

	/** previous X. */
	float mPrevX = 0;

	/** start slider position. */
	float mStartSliderPosition;

	/** drawing height. */
	int mHeight;

	/** drawing width. */
	int mWidth;

	/** slider width. */
	int mSliderWidth = SLIDER_WIDTH_DEFAULT;

	/** off text paint. */
	Paint mOffTextPaint;

	/** on text paint. */
	Paint mOnTextPaint;
	
	/** checked off text paint. */
	Paint mOffCheckedTextPaint;

	/** checked on text paint. */
	Paint mOnCheckedTextPaint;

	/** 'on' text. */
	String mOnText;

	/** 'off' text. */
	String mOffText;
	
	/** text size. */
	float mTextSize = 24;
	
	/** 'on' text width. */
	int mOnTextWidth;

	/** 'off' text width. */
	int mOffTextWidth;

	/** 'on' text height. */
	int mOnTextHeight;

	/** set text on top of the slider. */
	boolean mIsTextOnTop = true;

	/** slider scroller. */
	Scroller mScroller;

	/** Drawing interval[msec]. */
	private int mInterval = 20;
	
	/**
	 * mode of touch.<br>
	 * - {@link SlideButton#TOUCH_MODE_BACKGROUND}<br>
	 * - {@link SlideButton#TOUCH_MODE_SLIDER}<br>
	 * - {@link SlideButton#TOUCH_MODE_TOGGLE}
	 */
	int mTouchMode = TOUCH_MODE_BACKGROUND;
	
	/** handler */
	private Handler mHandler;

	/**
	 * コンストラクタ.
	 * 
	 * @param context context
	 * @param attrs attrs
	 */
	public SlideButton(Context context, AttributeSet attrs) {
		// The superclass constructor runs first, so any setChecked it triggers arrives before init
		// has built mScroller; setChecked tolerates that.
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * コンストラクタ.
	 *
	 * @param context context
	 * @param attrs attrs
	 * @param defStyle defStyle
	 */
	public SlideButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * 初期化処理.
	 *
	 * @param context context
	 * @param attrs attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		// All attributes are read with a null namespace, so XML must write them without a prefix.
		this.mContext = context;
		Resources resources = this.mContext.getResources();
		/** アトリビュート取得 */
		int offBackgroundResId = attrs.getAttributeResourceValue(null, "offBackgroundResId", 0);
		// The off, on and slider images are mandatory; missing any one aborts construction with
		// IllegalStateException.
		if (offBackgroundResId == 0) {
			throw new IllegalStateException("offBackgroundResId is not set.");
		}
		this.mOffBackgroundDrawable = resources.getDrawable(offBackgroundResId);

		int onBackgroundResId = attrs.getAttributeResourceValue(null, "onBackgroundResId", 0);
		if (onBackgroundResId == 0) {
			throw new IllegalStateException("onBackgroundResId is not set.");
		}
		this.mOnBackgroundDrawable = resources.getDrawable(onBackgroundResId);

		int sliderResId = attrs.getAttributeResourceValue(null, "sliderResId", 0);
		if (sliderResId == 0) {
			throw new IllegalStateException("sliderResId is not set.");
		}
		this.mSliderDrawable = resources.getDrawable(sliderResId);

		int draggedSliderResId = attrs.getAttributeResourceValue(null, "draggedSliderResId", 0);
		// Without a dragged image the same Drawable is reused, so mDraggedSliderRect and
		// mSliderRect end up as one Rect.
		if (draggedSliderResId != 0) {
			this.mDraggedSliderDrawable = resources.getDrawable(draggedSliderResId);
		} else {
			this.mDraggedSliderDrawable = this.mSliderDrawable;
		}

		int disabledOffBackgroundResId = attrs.getAttributeResourceValue(null, "disabledOffBackgroundResId", 0);
		if (disabledOffBackgroundResId != 0) {
			this.mDisabledOffBackgroundDrawable = resources.getDrawable(disabledOffBackgroundResId);
		} else {
			// A freshly loaded copy is greyed instead of mOffBackgroundDrawable itself, so the
			// enabled image keeps its colours and its own bounds.
			this.mDisabledOffBackgroundDrawable = createDisabledDrawable(resources.getDrawable(offBackgroundResId));
		}

		int disabledOnBackgroundResId = attrs.getAttributeResourceValue(null, "disabledOnBackgroundResId", 0);
		if (disabledOnBackgroundResId != 0) {
			this.mDisabledOnBackgroundDrawable = resources.getDrawable(disabledOnBackgroundResId);
		} else {
			this.mDisabledOnBackgroundDrawable = createDisabledDrawable(resources.getDrawable(onBackgroundResId));
		}

		int disabledSliderResId = attrs.getAttributeResourceValue(null, "disabledSliderResId", 0);
		if (disabledSliderResId != 0) {
			this.mDisabledSliderDrawable = resources.getDrawable(disabledSliderResId);
		} else {
			this.mDisabledSliderDrawable = createDisabledDrawable(resources.getDrawable(sliderResId));
		}

		// With the default true, labels are painted after the slider and stay visible over it.
		this.mIsTextOnTop = ViewUtil.getAttributeBoolean(resources, attrs, null, "drawTextOnTop", true);

		String sliderWidth = ViewUtil.getAttributeString(resources, attrs, null, "sliderWidth");
		// A "dp" or "dip" suffix is converted to pixels by screen density; for example, "20dp" at
		// density 2.0 gives 40.
		if (StringUtil.isNotBlank(sliderWidth) && (sliderWidth.endsWith("dip") || sliderWidth.endsWith("dp"))) {
			sliderWidth = sliderWidth.replace("dip", "");
			this.mSliderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(sliderWidth.replace("dp", "")), resources.getDisplayMetrics());
		} else if (StringUtil.isNotBlank(sliderWidth)) {
			// Any other non-blank value must be a plain integer taken as pixels; otherwise
			// parseInt throws NumberFormatException.
			this.mSliderWidth = Integer.parseInt(sliderWidth);
		}

		/** アトリビュート取得 */
		this.mTouchMode = ViewUtil.getAttributeInteger(resources, attrs, null, "touchMode", TOUCH_MODE_BACKGROUND);
		// Unknown values fall back to background mode, so the touch handler only ever sees the
		// three known modes.
		switch (this.mTouchMode) {
		case TOUCH_MODE_BACKGROUND:
		case TOUCH_MODE_SLIDER:
		case TOUCH_MODE_TOGGLE:
			break;
		default:
			this.mTouchMode = TOUCH_MODE_BACKGROUND;
		}

		/** Rect の設定 */
		this.mOnBackgroundRect = this.mOnBackgroundDrawable.getBounds();
		// draw and drawSlider move the edges of these Rects each frame, and that sets where each
		// drawable paints; left and top of the on background are never changed.
		this.mOffBackgroundRect = this.mOffBackgroundDrawable.getBounds();
		this.mSliderRect = this.mSliderDrawable.getBounds();
		this.mDraggedSliderRect = this.mDraggedSliderDrawable.getBounds();

		this.mDisabledOnBackgroundRect = this.mDisabledOnBackgroundDrawable.getBounds();
		this.mDisabledOffBackgroundRect = this.mDisabledOffBackgroundDrawable.getBounds();
		this.mDisabledSliderRect = this.mDisabledSliderDrawable.getBounds();

		/** テキストのアトリビュートセット */
		String textSize = ViewUtil.getAttributeString(resources, attrs, null, "textSize");
		// Only px, sp, pt and dip suffixes are recognised; a bare number is used as pixels, and
		// "12sp" with a scaled density of 1.5 becomes 18.
		if (StringUtil.isNotBlank(textSize)) {
			int unit = -1;
			if (textSize.endsWith("px")) {
				unit = TypedValue.COMPLEX_UNIT_PX;
				textSize = textSize.replace("px", "");
			} else if (textSize.endsWith("sp")) {
				unit = TypedValue.COMPLEX_UNIT_SP;
				textSize = textSize.replace("sp", "");
			} else if (textSize.endsWith("pt")) {
				unit = TypedValue.COMPLEX_UNIT_PT;
				textSize = textSize.replace("pt", "");
			} else if (textSize.endsWith("dip")) {
				unit = TypedValue.COMPLEX_UNIT_DIP;
				textSize = textSize.replace("dip", "");
			}
			this.mTextSize = Float.parseFloat(textSize);
			if (unit != -1) {
				this.mTextSize = TypedValue.applyDimension(unit, mTextSize, resources.getDisplayMetrics());
			}
		} else {
			// Without a textSize attribute the labels use 24 pixels.
			this.mTextSize = 24;
		}

		this.mOffText = ViewUtil.getAttributeString(resources, attrs, null, "offText");
		if (this.mOffText != null) {
			this.mOffTextPaint = new Paint();
			this.mOffTextPaint.setAntiAlias(true);
			this.mOffTextPaint.setTextSize(this.mTextSize);
			this.mOffTextPaint.setColor(ViewUtil.getAttributeColor(resources, attrs, null, "offTextColor", Color.WHITE));
			// Half the measured width is stored so drawText can center the label by subtracting it
			// from the target x.
			this.mOffTextWidth = (int) (mOffTextPaint.measureText(this.mOffText) / 2);

			this.mOffCheckedTextPaint = new Paint();
			this.mOffCheckedTextPaint.setAntiAlias(true);
			this.mOffCheckedTextPaint.setTextSize(this.mTextSize);
			this.mOffCheckedTextPaint.setColor(ViewUtil.getAttributeColor(resources, attrs, null, "offCheckedTextColor", Color.WHITE));
		}

		this.mOnText = ViewUtil.getAttributeString(resources, attrs, null, "onText");
		if (this.mOnText != null) {
			this.mOnTextPaint = new Paint();
			this.mOnTextPaint.setAntiAlias(true);
			this.mOnTextPaint.setTextSize(this.mTextSize);
			this.mOnTextPaint.setColor(ViewUtil.getAttributeColor(resources, attrs, null, "onTextColor", Color.WHITE));
			this.mOnTextWidth = (int) (mOnTextPaint.measureText(this.mOnText) / 2);
			FontMetrics fontMetrics = this.mOnTextPaint.getFontMetrics();
			// Ascent is negative, so with ascent -22 and descent 6 this is -8, and subtracting it
			// from the mid-height moves the baseline down 8 pixels to center the glyphs.
			this.mOnTextHeight = (int) ((fontMetrics.ascent + fontMetrics.descent) / 2);

			this.mOnCheckedTextPaint = new Paint();
			this.mOnCheckedTextPaint.setAntiAlias(true);
			this.mOnCheckedTextPaint.setTextSize(this.mTextSize);
			this.mOnCheckedTextPaint.setColor(ViewUtil.getAttributeColor(resources, attrs, null, "onCheckedTextColor", Color.WHITE));
		}

		this.mScroller = new Scroller(context);
		// Width is still 0 here, so the position this computes is only provisional; forceFinished
		// stops any slide, and onMeasure later sets the real resting position.
		this.setChecked(this.isChecked());
		this.mScroller.forceFinished(true);

		// The repaint loop starts at construction, not only when the window becomes visible.
		startDrawing();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every measure pass puts the slider at the resting end for the current checked state,
		// discarding any partial drag offset.
		this.mHeight = getMeasuredHeight();
		this.mWidth = getMeasuredWidth();
		if (this.isChecked()) {
			this.mSliderPosition = 0;
		} else {
			this.mSliderPosition = this.mWidth - mSliderWidth;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		int sliderPosition;
		// While an animation runs, the Scroller's current x is drawn, not mSliderPosition, which
		// already holds the animation's end.
		if (this.mScroller.isFinished()) {
			sliderPosition = this.mSliderPosition;
		} else {
			this.mScroller.computeScrollOffset();
			sliderPosition = this.mScroller.getCurrX();
		}
		// The split between the two backgrounds is the slider's center; for example, position 60
		// with width 40 splits at x 80.
		int center = sliderPosition + (this.mSliderWidth / 2);
		if (isEnabled()) {
			this.mOnBackgroundRect.right = center;
			this.mOnBackgroundRect.bottom = this.mHeight;
			this.mOffBackgroundRect.left = center;
			this.mOffBackgroundRect.bottom = this.mHeight;
			this.mOffBackgroundRect.right = this.mWidth;
			// The off background is painted first and the on background over it, so the on image
			// wins wherever the two overlap.
			this.mOffBackgroundDrawable.draw(canvas);
			this.mOnBackgroundDrawable.draw(canvas);
		} else {
			this.mDisabledOnBackgroundRect.right = center;
			this.mDisabledOnBackgroundRect.bottom = this.mHeight;
			this.mDisabledOffBackgroundRect.left = center;
			this.mDisabledOffBackgroundRect.bottom = this.mHeight;
			this.mDisabledOffBackgroundRect.right = this.mWidth;
			this.mDisabledOffBackgroundDrawable.draw(canvas);
			this.mDisabledOnBackgroundDrawable.draw(canvas);
		}
		// The order of the two calls decides whether labels are painted over the slider or hidden
		// under it.
		if (this.mIsTextOnTop) {
			drawSlider(canvas, sliderPosition);
			drawText(canvas);
		} else {
			drawText(canvas);
			drawSlider(canvas, sliderPosition);
		}
	}

	/**
	 * drawing a slider.
	 *
	 * @param canvas to draw
	 * @param sliderPosition to draw
	 */
	private void drawSlider(final Canvas canvas, final int sliderPosition) {
		// During a drag the dragged image is used even when the view is disabled.
		if (this.mMode == DRAGGING) {
			this.mDraggedSliderRect.left = sliderPosition;
			this.mDraggedSliderRect.bottom = this.mHeight;
			this.mDraggedSliderRect.right = sliderPosition + this.mSliderWidth;
			this.mDraggedSliderDrawable.draw(canvas);
		} else {
			if (this.isEnabled()) {
				this.mSliderRect.left = sliderPosition;
				this.mSliderRect.bottom = this.mHeight;
				this.mSliderRect.right = sliderPosition + this.mSliderWidth;
				this.mSliderDrawable.draw(canvas);
			} else {
				this.mDisabledSliderRect.left = sliderPosition;
				this.mDisabledSliderRect.bottom = this.mHeight;
				this.mDisabledSliderRect.right = sliderPosition + this.mSliderWidth;
				this.mDisabledSliderDrawable.draw(canvas);
			}
		}
	}

	/**
	 * drawing a text.
	 *
	 * @param canvas to draw
	 */
	private void drawText(final Canvas canvas) {
		// True means the slider sits left of center, which the rest of the class treats as on.
		boolean sliderState = isSliderState();
		if (this.mOnText != null) {
			// The on label is centered at a quarter of the width and the off label at three
			// quarters, matching the halves the backgrounds fill when the slider sits at either
			// end.
			canvas.drawText(this.mOnText, this.mWidth / 4 - this.mOnTextWidth, this.mHeight / 2 - this.mOnTextHeight,
					sliderState ? this.mOnCheckedTextPaint : this.mOnTextPaint);

		}
		if (this.mOffText != null) {
			// The off label reuses the on label's vertical offset, which stays 0 when no on text
			// is set; it uses its plain paint while the slider is on the left and its checked
			// paint otherwise.
			canvas.drawText(this.mOffText, this.mWidth * 3 / 4 - this.mOffTextWidth, this.mHeight / 2 - this.mOnTextHeight,
					sliderState ? this.mOffTextPaint : this.mOffCheckedTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			// Masking strips the pointer index bits, so multi-touch variants still match the plain
			// action codes.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				this.mPrevX = event.getX();
				this.mStartSliderPosition = event.getX();
				// The hit test is strict, so a press exactly on either slider edge counts as a
				// background touch.
				if (this.mSliderPosition < this.mPrevX && this.mPrevX < this.mSliderPosition + this.mSliderWidth) {
					this.mMode = TOUCHED_SLIDER;
				} else {
					this.mMode = TOUCHED;
				}
			}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// Cancel is handled like a release, so an interrupted gesture can still change the
				// checked state.
				switch(this.mMode) {
				// A background tap toggles in background and toggle modes; in slider mode it does
				// nothing.
				case TOUCHED:
					switch(this.mTouchMode) {
					case TOUCH_MODE_BACKGROUND:
						setChecked(!isChecked());
						break;
					case TOUCH_MODE_TOGGLE:
						setChecked(!isChecked());
						break;
					}
					break;
				case TOUCHED_SLIDER:
					switch(this.mTouchMode) {
					case TOUCH_MODE_TOGGLE:
						setChecked(!isChecked());
						break;
					// In background mode a press on the slider that never passed the drag
					// threshold snaps to whichever half the slider now sits in, instead of
					// toggling.
					case TOUCH_MODE_BACKGROUND:
						if (isSliderState()) {
							setChecked(true);
						} else {
							setChecked(false);
						}
						break;
					case TOUCH_MODE_SLIDER:
						setChecked(!isChecked());
						break;
					}
					break;
				// After a drag, the side holding the slider's center decides the state, and
				// setChecked animates the remaining distance.
				case DRAGGING:
					if (isSliderState()) {
						setChecked(true);
					} else {
						setChecked(false);
					}
					break;
				}
				// Resetting here lets the next ACTION_DOWN classify the touch from scratch.
				this.mMode = NONE;
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				// Only touches that began on the slider move it, in every touch mode.
				if (this.mMode != TOUCHED) {
					// Distance is measured from the press point, so moving back within 30 pixels
					// returns the mode to TOUCHED_SLIDER and draws the normal slider again.
					if (Math.abs(this.mStartSliderPosition - event.getX()) >= IGNORED_DRAG_DISTANCE) {
						this.mMode = DRAGGING;
					} else {
						this.mMode = TOUCHED_SLIDER;
					}
					// A manual drag takes over from any running slide, so draw falls back to
					// mSliderPosition.
					if (!this.mScroller.isFinished()) {
						this.mScroller.abortAnimation();
					}
					float currentX = event.getX();
					float moveX = currentX - this.mPrevX;
					this.mPrevX = currentX;
					// Compound assignment truncates the float sum to int; for example, 10 + 2.7
					// gives 12, and the 0.7 is not carried to the next move.
					this.mSliderPosition += moveX;
					// This clamp keeps the slider between 0 and width minus slider width, the same
					// range the resting positions use.
					if (this.mSliderPosition < 0) {
						this.mSliderPosition = 0;
					} else {
						int max = this.mWidth - this.mSliderWidth;
						if (this.mSliderPosition > max) {
							this.mSliderPosition = max;
						}
					}
				}
			}
				break;
			}
			// All events are consumed while enabled, so a gesture's later events keep arriving
			// here; a disabled view returns false.
			return true;
		}
		return false;
	}

	/**
	 * get slider state.
	 *
	 * @return slider state.<br>true:on<br>false:off
	 */
	private boolean isSliderState() {
		// This compares the slider's center with the view's center; with width 200 and slider 40,
		// position 79 gives 198 < 200 (on) and position 80 gives 200 (off).
		return (this.mSliderPosition * 2) + this.mSliderWidth < this.mWidth;
	}

	/**
	 * check with transition time.
	 *
	 * @param checked state
	 * @param animated true:with transition<br>false:without transition
	 */
	public void setChecked(final boolean checked, final boolean animated) {
		setChecked(checked);
		// forceFinished leaves the Scroller at its end, and mSliderPosition already holds that
		// end, so the next frame shows the final position.
		if (!animated) {
			this.mScroller.forceFinished(true);
		}
	}

	@Override
	public void setChecked(final boolean checked) {
		super.setChecked(checked);
		// mScroller is null until init creates it, so earlier calls only change the checked flag.
		if (this.mScroller != null) {
			if (!this.mScroller.isFinished()) {
				this.mScroller.abortAnimation();
			}
			if (checked) {
				// The slide runs from the current position to 0 for checked, or to width minus
				// slider width for unchecked; from 160 with width 200 and slider 40, checking
				// scrolls by -160.
				this.mScroller.startScroll(this.mSliderPosition, 0, -this.mSliderPosition, 0);
			} else {
				this.mScroller.startScroll(this.mSliderPosition, 0, this.mWidth - this.mSliderWidth - this.mSliderPosition, 0);
			}
			this.mScroller.computeScrollOffset();
			// The logical position jumps straight to the target, so touch tests and isSliderState
			// use the end state while draw still animates toward it.
			this.mSliderPosition = this.mScroller.getFinalX();
		}
	}

	/**
	 * set text on top of the slider.
	 *
	 * @param isTextOnTop text on top of the slider or not
	 */
	public void setTextOnTop(final boolean isTextOnTop) {
		this.mIsTextOnTop = isTextOnTop;
	}

	/**
	 * set slider width.
	 *
	 * @param sliderWidth width of the slider
	 */
	public void setSliderWidth(final int sliderWidth) {
		// The new width is not applied to the current position until the next measure pass or
		// setChecked call.
		this.mSliderWidth = sliderWidth;
	}

	/**
	 * set the drawing interval.
	 *
	 * @param interval drawing interval[msec]
	 */
	public void setInterval(final int interval) {
		// The runnable reads mInterval on every repost, so a change applies from the next frame.
		this.mInterval = interval;
	}

	/**
	 * set touch mode.
	 *
	 * @param touchMode<br>
	 * - {@link SlideButton#TOUCH_MODE_BACKGROUND}<br>
	 * - {@link SlideButton#TOUCH_MODE_SLIDER}<br>
	 * - {@link SlideButton#TOUCH_MODE_TOGGLE}
	 */
	public void setSliderTouchMode(final int touchMode) {
		// Out-of-range values fall back to background mode, the same rule init applies.
		switch (touchMode) {
		case TOUCH_MODE_BACKGROUND:
		case TOUCH_MODE_SLIDER:
		case TOUCH_MODE_TOGGLE:
			this.mTouchMode = touchMode;
			break;
		default:
			this.mTouchMode = TOUCH_MODE_BACKGROUND;
		}
	}

	/** width of slider. */
	private static final int SLIDER_WIDTH_DEFAULT = 40;

	@Override
	protected void onWindowVisibilityChanged(final int visibility) {
		super.onWindowVisibilityChanged(visibility);

		// Hiding the window clears mHandler, and the runnable stops at its next run; showing the
		// window again starts a new loop, because startDrawing only acts when mHandler is null.
		if (visibility == View.VISIBLE) {
			startDrawing();
		} else {
			mHandler = null;
		}
	}

	/**
	 * Drawing interval specified by {@link #mInterval} to invalidate.
	 */
	private void startDrawing() {
		if (mHandler == null) {
			// Each run repaints and reposts itself through the current mHandler field, so clearing
			// that field ends the loop.
			Runnable r = new Runnable() {
				public void run() {
					if (mHandler != null) {
						invalidate();
						mHandler.postDelayed(this, mInterval);
					}
				}
			};

			// The Handler is bound to the looper of the thread that constructs it or calls
			// onWindowVisibilityChanged.
			mHandler = new Handler();
			mHandler.postDelayed(r, mInterval);
		}
	}

	/**
	 * get discolored images.
	 *
	 * @param drawable to discolor
	 * @return discolored images
	 */
	private Drawable createDisabledDrawable(final Drawable drawable) {
		// Saturation 0 turns the image greyscale. The drawable is mutated first, so the filter
		// stays off other drawables loaded from the same resource.
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		Drawable disabled = drawable.mutate();
		disabled.setColorFilter(filter);
		return disabled;
	}

}
