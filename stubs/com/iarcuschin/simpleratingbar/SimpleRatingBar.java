// Stand-in for SimpleRatingBar: five stars, the first "rating" of them filled. A tap sets the
// rating to the star tapped (1..5) unless the bar is an indicator; listeners hear of every change.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRatingBar extends View {

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    /**
     * The number of stars is fixed at five in this stub, while the library lets it be set.
     */
    private static final int NUMBER_OF_STARS = 5;
    private static final int STAR_COLOR = 0xFFFFC107;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final float starSize;
    private float rating;
    private boolean indicator;
    private OnRatingBarChangeListener listener;

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        starSize = 28 * context.getResources().getDisplayMetrics().density;
        fillPaint.setColor(STAR_COLOR);
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(STAR_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(starSize / 20);
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    private void setRating(float rating, boolean fromUser) {
        this.rating = rating;
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, rating, fromUser);
        }
    }

    public float getRating() {
        return rating;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indicator) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float starWidth = (float) getWidth() / NUMBER_OF_STARS;
            // This stub gives only whole stars, with no step size. For example, on a
            // 250-pixel-wide bar a tap at x=120 gives 120/50+1 = 3.
            int star = starWidth > 0 ? (int) (event.getX() / starWidth) + 1 : NUMBER_OF_STARS;
            setRating(Math.max(1, Math.min(NUMBER_OF_STARS, star)), true);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (NUMBER_OF_STARS * starSize), widthMeasureSpec),
                resolveSize((int) starSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = (float) getWidth() / NUMBER_OF_STARS;
        float outerRadius = Math.min(cellWidth, getHeight()) * 0.45f;
        float innerRadius = outerRadius * 0.4f;
        for (int i = 0; i < NUMBER_OF_STARS; i++) {
            float centerX = cellWidth * (i + 0.5f);
            float centerY = getHeight() / 2f;
            starPath.reset();
            for (int point = 0; point < 10; point++) {
                double angle = Math.PI * point / 5 - Math.PI / 2;
                float radius = point % 2 == 0 ? outerRadius : innerRadius;
                float x = centerX + (float) (radius * Math.cos(angle));
                float y = centerY + (float) (radius * Math.sin(angle));
                if (point == 0) {
                    starPath.moveTo(x, y);
                } else {
                    starPath.lineTo(x, y);
                }
            }
            starPath.close();
            // A star is filled only when the rating covers it wholly, so 3.5 shows three filled
            // stars. The library fills a star partly instead.
            canvas.drawPath(starPath, i + 1 <= rating ? fillPaint : borderPaint);
        }
    }
}
