/*
 * A TextView that does its own ellipsizing. It keeps the full text and, when a change to the text,
 * width or maxLines marks it stale, rebuilds the shown text in onDraw. StaticLayout measures the
 * text at the view's inner width, cuts it to maxLines, and removes characters until the text plus
 * "..." fits. setText calls made by the view itself are flagged, so onTextChanged does not treat
 * the shortened text as new content. Listeners hear only when the ellipsized state flips.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calvizo.core.util.StringUtil;
import calvizo.core.util.ViewUtil;

@TargetApi(Build.VERSION_CODES.DONUT)
public class EllipsizingTextView extends TextView {
    private static final String ELLIPSIS = "...";

    public static interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    private final List<EllipsizeListener> mListeners = new ArrayList<EllipsizeListener>();
    private boolean mIsSqueezeSpace;
    private boolean mIsEllipsized;
    private boolean mIsStale;
    /**
     * Set around the view's own setText calls so onTextChanged leaves mFullText and
     * mEllipsizedText alone.
     */
    private boolean mProgrammaticChange;
    private String mFullText;
    private String mEllipsizedText;
    /**
     * -1 means no line limit, so resetText only normalizes spacing and never truncates.
     */
    private int mMaxLines = -1;
    /**
     * These two mirror setLineSpacing so measuring layouts break lines the way the drawn text
     * does.
     */
    private float mLineSpacingMultiplier = 1.0f;
    private float mLineAdditionalVerticalPadding = 0.0f;

    public EllipsizingTextView(final Context context) {
        super(context);
    }

    public EllipsizingTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        parseAttrs(context, attrs);
    }

    public EllipsizingTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        parseAttrs(context, attrs);
    }

    private void parseAttrs(final Context context, final AttributeSet attrs) {
        String maxLines = null;
        
        final Resources r = context.getResources();
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.maxLines
                });
        if (a != null) {
            maxLines = a.getString(0);
            a.recycle();
        }
        // If the styled lookup gives no value, the raw android-namespace attribute is read
        // instead; a non-numeric value makes parseInt throw NumberFormatException.
        if (maxLines == null)
            maxLines = ViewUtil.getAttributeString(r, attrs, "http://schemas.android.com/apk/res/android", "maxLines");
        if (StringUtil.isNotBlank(maxLines)) {
            mMaxLines = Integer.parseInt(maxLines);
        }
        // squeezeSpace is read without a namespace and defaults to false.
        setSqueezeSpace(attrs.getAttributeBooleanValue(null, "squeezeSpace", false));
    }

    public void addEllipsizeListener(final EllipsizeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null.");
        }
        mListeners.add(listener);

    }

    public void removeEllipsizeListener(final EllipsizeListener listener) {
        mListeners.remove(listener);
    }

    public boolean isEllipsized() {
        return mIsEllipsized;
    }

    @Override
    public void setMaxLines(final int maxLines) {
        super.setMaxLines(maxLines);
        // Kept separately because getMaxLines is overridden to return this field.
        mMaxLines = maxLines;
        mIsStale = true;
    }

    @Override
    public int getMaxLines() {
        return mMaxLines;
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        mLineAdditionalVerticalPadding = add;
        mLineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        if (!mProgrammaticChange) {
            // Re-setting the full text shows the cached shortened version again without new
            // measuring: if full is "abc def ghi" and the cache holds "abc...", setText("abc def
            // ghi") immediately swaps in "abc...".
            if (mFullText != null && mFullText.equals(text)) {
                try {
                    if (mEllipsizedText != null && !mEllipsizedText.equals(text)) {
                        mProgrammaticChange = true;
                        setText(mEllipsizedText);
                    }
                }
                finally {
                    mProgrammaticChange = false;
                }
            }
            else {
                // Any other text becomes the new source, and the cached shortened version is
                // dropped until the next draw.
                mEllipsizedText = null;
                mFullText = text.toString();
                mIsStale = true;
            }
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width changes affect line breaking, so height-only changes do not trigger a
        // recompute.
        if (w != oldw) {
            mIsStale = true;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (mIsStale) {
            // Calls the superclass directly because the override below ignores ellipsize requests;
            // this keeps the built-in truncation off.
            super.setEllipsize(null);
            resetText();
        }
        super.onDraw(canvas);
    }

    @Override
    public void setEllipsize(final TextUtils.TruncateAt where) {
        // Ellipsize NOT supported.
    }

    public void setSqueezeSpace(final boolean isSqueezeSpace) {
        mIsSqueezeSpace = isSqueezeSpace;
    }

    public boolean isSqueezeSpace() {
        return mIsSqueezeSpace;
    }

    private SingleLineTransformationMethod getSingleLineTransformationMethod() {
        final TransformationMethod tm = getTransformationMethod();
        return tm instanceof SingleLineTransformationMethod ? (SingleLineTransformationMethod) tm : null;
    }

    private void resetText() {
        final SingleLineTransformationMethod sltm = getSingleLineTransformationMethod();
        // A single-line transformation limits the text to one line whatever maxLines says.
        int maxLines = sltm == null ? getMaxLines() : 1;
        String workingText = isSqueezeSpace() ? StringUtil.squeezeSpace(mFullText) : mFullText.trim();
        boolean ellipsized = false;
        if (sltm != null) {
            workingText = sltm.getTransformation(workingText, this).toString();
        }
        if (maxLines != -1) {
            final Layout layout = createWorkingLayout(workingText);
            if (layout.getLineCount() > maxLines) {
                if (sltm == null)
                    workingText = workingText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                // Each pass drops one character and builds a new layout, until the text plus "..."
                // fits in maxLines or runs out.
                while (workingText != null
                        && workingText.length() > 0
                        && createWorkingLayout(workingText + ELLIPSIS).getLineCount() > maxLines) {
                    workingText = workingText.substring(0, workingText.length() - 1);
                }
                workingText = workingText + ELLIPSIS;
                ellipsized = true;
            }
        }
        // setText runs under the flag so onTextChanged does not take the shortened text as new
        // full text.
        if (!workingText.equals(getText())) {
            mProgrammaticChange = true;
            try {
                setText(workingText);
                mEllipsizedText = workingText;
            }
            finally {
                mProgrammaticChange = false;
            }
        }
        mIsStale = false;
        if (ellipsized != mIsEllipsized) {
            mIsEllipsized = ellipsized;
            for (final EllipsizeListener listener : mListeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }
    }

    private Layout createWorkingLayout(final String workingText) {
        // The width is the view's width minus total left and right padding, and the paint and
        // spacing match the drawn text.
        return new StaticLayout(workingText, getPaint(), getWidth() - getTotalPaddingLeft() - getTotalPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, mLineSpacingMultiplier, mLineAdditionalVerticalPadding, false);
    }

}
