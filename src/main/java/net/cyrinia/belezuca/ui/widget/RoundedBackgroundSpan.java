/*
 * Draws a run of text on a filled rounded rectangle that is wider than the text by a fixed padding
 * on each side. getSize reserves that widened width in the layout, and draw fills the same width
 * with the background color before drawing the text in its own color, shifted right by the left
 * padding.
 */
package net.cyrinia.belezuca.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedBackgroundSpan extends ReplacementSpan {
    /**
     * One value serves as left padding, right padding and corner radius, so a text measuring 100
     * px reserves 140 px.
     */
    private final int radius = 20;
    private int backgroundColor;
    private int textColor;

    public RoundedBackgroundSpan(final int backgroundColor, final int textColor) {
        super();
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start, final int end, final Paint.FontMetricsInt fm) {
        // This width must match the rectangle built in draw; fm is not written, so the span leaves
        // the line height unchanged.
        return (int)(paint.measureText(text.subSequence(start, end).toString()) + getTotalPaddingLeft() + getTotalPaddingRight());
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x, final int top, final int y, final int bottom, final Paint paint) {
        float widthToDraw = paint.measureText(text.subSequence(start, end).toString());
        // The rectangle starts at x and fills the reserved width, and its height follows the line's
        // top and bottom.
        RectF rect = new RectF(x, top, x + getTotalPaddingLeft() + widthToDraw + getTotalPaddingRight(), bottom);

        // The paint belongs to the layout and is reused, so its color is overwritten here and
        // stays set to textColor after draw returns.
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, getCornerRadius(), getCornerRadius(), paint);

        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + getTotalPaddingLeft(), y, paint);
    }

    private int getTotalPaddingLeft() {
        return radius;
    }

    private int getTotalPaddingRight() {
        return radius;
    }

    private float getCornerRadius() {
        return (float) radius;
    }
}
