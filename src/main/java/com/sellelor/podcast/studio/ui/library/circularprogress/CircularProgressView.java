/*
 * Draws an indeterminate spinner as a 270-degree arc that advances 8 degrees per frame.
 * startProgress and stopProgress only flip the running flag and request a redraw; onDraw draws
 * only while the flag is set and then schedules its own next frame, so the animation loop ends on
 * the first draw after stopProgress.
 */
package com.sellelor.podcast.studio.ui.library.circularprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sellelor.podcast.studio.R;

/**
 * A spinning arc shown while the player loads; it draws nothing while stopped.
 */
public class CircularProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean running;
    /**
     * Arc start in degrees; it is not reset by stopProgress, so a restarted spinner resumes from
     * the last angle.
     */
    private float startAngle;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A 3 dp stroke converted to pixels; at density 2.0 this gives 6 px.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void startProgress() {
        running = true;
        invalidate();
    }

    public void stopProgress() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) return;
        // The stroke is centred on the arc path, so half its width is inset from every padded edge
        // to keep it inside the view; a 6 px stroke moves each edge in by 3 px.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, startAngle, 270, false, paint);
        // The modulo keeps the angle within 0 to 360: 352 plus 8 wraps to 0.
        startAngle = (startAngle + 8) % 360;
        // Keeps the loop going frame by frame; once running is false, onDraw returns before
        // reaching this line and no further frames are posted.
        postInvalidateOnAnimation();
    }
}
