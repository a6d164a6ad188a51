/*
 * Draws a horizontal gauge: a ruler of tick marks, a green needle at value2/400 of the view width,
 * value2 as large centred text and value as small text at the top left. Callers push numbers
 * through insertValues and updateView, which round to one decimal and redraw.
 */
package com.cysazo.guitar.tuner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.math.BigDecimal;

public class InstrumentChar extends View {
    private Context context;

    public InstrumentChar(Context mcontext) {
        this(mcontext, null);
    }

    public InstrumentChar(Context mcontext, AttributeSet attr) {
        this(mcontext, attr, 0);
    }

    public InstrumentChar(Context mcontext, AttributeSet attrs, int defStyleAttr) {
        super(mcontext, attrs, defStyleAttr);
        if (context == null) context = mcontext;
    }

    private double value = 0, value2 = 0;

    /**
     * Rounds half up to one decimal: 220 gives 0.55, which rounds to 0.6, putting the needle at
     * 60% of the width; 400 and above reach or pass the right edge.
     */
    private double div(double v1) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(400));
        return b1.divide(b2, 1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * NaN or infinite input throws NumberFormatException from the BigDecimal constructor.
     */
    public void insertValues(double v2) {
        value = new BigDecimal(v2).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        this.invalidate();
    }

    public void updateView(double val) {
        value2 = new BigDecimal(val).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        this.invalidate();
    }

    private void doDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#242424"));
        paint.setStrokeWidth(10);
        paint.setAntiAlias(true);
        // Uses integer spacing: with a width of 1010 the gap is 50 and the last tick lands at
        // 1000, leaving the spare pixels blank.
        int a = getWidth() / 20;
        // 21 ticks, every fifth one drawn longer
        for (int i = 0; i < 21; i++) {
            // Long ticks rise from the bottom to a third of the height below the top; the others
            // stop at about 0.57 of the height.
            if (i % 5 == 0)
                canvas.drawLine(a * i, getHeight(), a * i, getHeight() / 3.0f, paint);
            else
                canvas.drawLine(a * i, getHeight(), a * i, getHeight() / 3.0f * 1.7f, paint);
        }

        paint.setColor(Color.parseColor("#09E021"));
        paint.setStrokeWidth(10);
        float w = (float) (getWidth() * div(value2));

        canvas.drawLine(w, getHeight(), w, getHeight() / 2.0f, paint);

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        paint.setTextSize(QMUIDisplayHelper.sp2px(context, 25));
        // Centred with getTextWidth, which rounds each glyph up, so the text may sit slightly left
        // of true centre.
        canvas.drawText(value2 + "HZ", getWidth() / 2.0f - (getTextWidth(paint, value2 + "HZ")) / 2.0f, getHeight() / 5.0f, paint);

        paint.setColor(Color.parseColor("#09E021"));
        paint.setStrokeWidth(3);
        paint.setTextSize(QMUIDisplayHelper.sp2px(context, 15));
        canvas.drawText(value + "HZ", 50, getHeight() / 5.0f, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        doDraw(canvas);
    }

    /**
     * Sums the per-character widths, each rounded up; null or empty text gives 0.
     */
    private int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }
}
