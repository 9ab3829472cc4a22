// Stand-in for CircleProgressView: no animation or spinning; a filled circle with the value
// (0-100) drawn as an arc round it, and in the middle the text set (or else the value), with a
// "%" unit when the unit is visible.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private static final int RIM_COLOR = 0xFFDDDDDD;
    private static final int BAR_COLOR = 0xFF4CAF50;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float density;
    private float value;
    private String text;
    private int fillCircleColor = Color.TRANSPARENT;
    private int textColor = Color.BLACK;
    private int unitColor = Color.BLACK;
    private boolean unitVisible;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setFillCircleColor(int color) {
        fillCircleColor = color;
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    /** No animation in the stand-in: the value is set to its end value at once. */
    public void setValueAnimated(float valueFrom, float valueTo, long animationDuration) {
        setValue(valueTo);
    }

    public float getValue() {
        return value;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /** The text shown in the middle (without the unit): the text set, or else the value. */
    public String getText() {
        return text != null ? text : String.valueOf(Math.round(value));
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setUnitColor(int color) {
        unitColor = color;
        invalidate();
    }

    public void setUnitVisible(boolean unitVisible) {
        this.unitVisible = unitVisible;
        invalidate();
    }

    /** The stand-in never spins, so the spinning bar's length is not used. */
    public void setSpinningBarLength(float barLength) {
    }

    /** The stand-in never spins, so its text is always shown. */
    public void setShowTextWhileSpinning(boolean showTextWhileSpinning) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (64 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = 4 * density;
        float size = Math.min(getWidth(), getHeight()) - barWidth;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        bounds.set(left, top, left + size, top + size);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillCircleColor);
        canvas.drawOval(bounds, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(barWidth);
        paint.setColor(RIM_COLOR);
        canvas.drawOval(bounds, paint);
        paint.setColor(BAR_COLOR);
        canvas.drawArc(bounds, -90, 360 * Math.max(0, Math.min(100, value)) / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 4);
        String shown = getText();
        String unit = unitVisible ? "%" : "";
        float textWidth = paint.measureText(shown);
        float unitWidth = paint.measureText(unit);
        float x = bounds.centerX() - (textWidth + unitWidth) / 2;
        float y = bounds.centerY() - (paint.descent() + paint.ascent()) / 2;
        paint.setColor(textColor);
        canvas.drawText(shown, x, y, paint);
        paint.setColor(unitColor);
        canvas.drawText(unit, x + textWidth, y, paint);
    }
}
