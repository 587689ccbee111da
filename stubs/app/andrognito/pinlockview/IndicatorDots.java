// Stand-in for the PinLockView library's IndicatorDots: a row of dots, filled for each PIN digit typed.
package app.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorDots extends View {
    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int pinLength = 4;
    private int filled;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    /**
     * attrs reach only the View superclass: radius, spacing and white colours are fixed here,
     * whereas the library's IndicatorDots reads dot size, spacing and backgrounds from its layout
     * attributes.
     */
    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 6 * density;
        spacing = 12 * density;
        filledPaint.setColor(Color.WHITE);
        filledPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(Color.WHITE);
        emptyPaint.setStyle(Paint.Style.STROKE);
        emptyPaint.setStrokeWidth(density);
    }

    void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        requestLayout();
        invalidate();
    }

    /** Shows this many digits as typed. */
    void updateDots(int filled) {
        this.filled = filled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(pinLength * 2 * radius + (pinLength - 1) * spacing + 2 * emptyPaint.getStrokeWidth());
        int height = (int) Math.ceil(2 * radius + 2 * emptyPaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = pinLength * 2 * radius + (pinLength - 1) * spacing;
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < pinLength; i++) {
            canvas.drawCircle(x, y, radius, i < filled ? filledPaint : emptyPaint);
            x += 2 * radius + spacing;
        }
    }
}
