/*
 * Draws its content description as centred text on top of the normal image button. The constructor
 * sets up one shared paint. onMeasure uses that paint's text metrics to grow the size the image
 * button asked for, and onDraw paints the text after the button's own drawing. A content
 * description must therefore be set before layout.
 */
package tortetro.taxi_order;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

// Кнопка-картинка, которая пишет на себе своё contentDescription: картинок для кнопок в проекте нет, слово показывает, что она делает
public class LabelImageButton extends AppCompatImageButton {

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size is 14 scaled pixels, so with a scaled density of 2 the text size is 28 px.
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = (int) paint.measureText(getContentDescription().toString()) + getPaddingLeft() + getPaddingRight();
        int height = (int) (paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom();
        // Text 80 px wide with 8 px padding each side needs 96 px, and the larger of that and the
        // button's own width is used. resolveSize then keeps it within the spec, so an AT_MOST
        // limit of 60 yields 60.
        setMeasuredDimension(resolveSize(Math.max(width, getMeasuredWidth()), widthMeasureSpec), resolveSize(Math.max(height, getMeasuredHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ascent is negative, so for a height of 48, ascent -13 and descent 4 the baseline is
        // (48+13-4)/2 = 28.5, which centres the glyphs at 24.
        canvas.drawText(getContentDescription().toString(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
