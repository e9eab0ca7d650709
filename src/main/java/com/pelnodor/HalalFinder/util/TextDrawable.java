/*
 * Draws a short text as a Drawable sized to that text. Each setter for text, size, font or
 * alignment re-runs measure, which lays the text out at its unwrapped width and resets the bounds
 * to that size. Colour, alpha and filter changes only redraw. draw centres the layout within
 * whatever bounds a host sets later.
 */
package com.pelnodor.HalalFinder.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * - A drawable that draws a short text, such as an icon font character, so that it can stand
 *   where an image is expected (menu icons).
 */
public class TextDrawable extends Drawable {

    private final Context context;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;

    public TextDrawable(Context context) {
        this.context = context;
        // This sets the 15 sp default and builds the first layout, so the intrinsic size getters
        // never meet a null layout.
        setTextSize(15f);
    }

    public void setText(CharSequence text) {
        // A null text becomes empty text, which lays out at zero width.
        this.text = text == null ? "" : text;
        measure();
    }

    /**
     * The size is in scaled pixels, as a TextView takes it.
     */
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                context.getResources().getDisplayMetrics()));
        measure();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setTextAlign(Layout.Alignment align) {
        alignment = align;
        measure();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        measure();
    }

    private void measure() {
        // The width is the text's unwrapped width. Rounding up keeps StaticLayout from wrapping
        // the last glyph; for example, 20.3 px becomes 21.
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        layout = new StaticLayout(text, paint, width, alignment, 1f, 0f, false);
        // This overwrites any bounds set earlier, so a host must set its bounds after the last
        // setter call.
        setBounds(0, 0, layout.getWidth(), layout.getHeight());
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return layout.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return layout.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        // Spare room is split evenly on each side: bounds 48 px wide around a layout 20 px wide
        // start the text 14 px in.
        canvas.translate(bounds.left + (bounds.width() - layout.getWidth()) / 2f,
                bounds.top + (bounds.height() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
