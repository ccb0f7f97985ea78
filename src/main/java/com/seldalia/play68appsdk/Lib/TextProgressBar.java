package com.seldalia.play68appsdk.Lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A progress bar that draws its text and the percent done over itself, shown over an activity's
 * content while the game assets are unzipped.
 */
public class TextProgressBar extends ProgressBar {
    /** Longest file name shown in the text; longer names keep their end. */
    public static final int FILE_NAME_LENGTH = 20;

    private String mText = "";
    private Paint mPaint;

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Adds the bar over the activity's content, centred and two lines of text high, with this text.
     */
    public void initAssetsBar(Activity activity, String text) {
        mText = text;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (mPaint.getTextSize() * 2), Gravity.CENTER);
        activity.addContentView(this, params);
        setVisibility(VISIBLE);
    }

    public void removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long percent = getMax() > 0 ? getProgress() * 100L / getMax() : 0;
        String text = mText + " " + percent + "%";
        float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, mPaint);
    }
}
