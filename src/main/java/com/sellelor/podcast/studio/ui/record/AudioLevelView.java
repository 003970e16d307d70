package com.sellelor.podcast.studio.ui.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.sellelor.podcast.studio.R;

import java.util.LinkedList;
import java.util.List;

import app.util2.PodcastUtils;

public class AudioLevelView extends ViewGroup {
    private List<Integer> levels = new LinkedList<>();
    private long lastSampleTime = 0;
    private Handler handler;
    private int barStrokeWidth;

    private Runnable delayedStartTask;
    private Runnable refreshTask;
    private Runnable delayedStopTask;
    private int markerIndex = -1;
    private float markerPosition = -1;
    private int sampleIntervalMs;
    private int maxBars;
    private LevelBarView levelBarView;
    private float scrollOffset = 0;
    private int barSpacing;
    private int activeColor;
    private int inactiveColor;
    private int visibleCount;

    public AudioLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activeColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        inactiveColor = ContextCompat.getColor(getContext(), R.color.secondaryText);
        initView();
    }

    /**
     * Late-tick action: updates the scroll offset without invalidating, which skips one frame's
     * drawing.
     */
    private void advanceLevelBar() {
        levelBarView.advanceScroll();
    }

    /**
     * Cancels pending start or stop tasks and clears both markers. A ticker is only created if
     * none is running, so repeated calls never stack tickers.
     */
    public void startScrolling() {
        if (delayedStartTask != null)
            RepeatingRunnable.cancel(handler, delayedStartTask);
        delayedStartTask = null;
        markerIndex = -1;
        if (delayedStopTask != null)
            RepeatingRunnable.cancel(handler, delayedStopTask);
        delayedStopTask = null;
        markerPosition = -1;
        if (refreshTask == null) {
            // Restarts the sub-bar clock so scrolling begins with no partial offset.
            lastSampleTime = System.currentTimeMillis();
            // Ticks every 10 ms. The late threshold becomes 10 / 4 = 2 ms in integer math.
            refreshTask = TickerTask.schedule(handler, this::advanceAndRedraw, this::advanceLevelBar, 10);
        }
    }

    /**
     * Cancels every scheduled task, then redraws once so the frozen state is shown.
     */
    public void stopScrolling() {
        if (delayedStartTask != null)
            RepeatingRunnable.cancel(handler, delayedStartTask);
        delayedStartTask = null;
        if (refreshTask != null)
            RepeatingRunnable.cancel(handler, refreshTask);
        refreshTask = null;
        if (delayedStopTask != null)
            RepeatingRunnable.cancel(handler, delayedStopTask);
        delayedStopTask = null;
        redraw();
    }

    /**
     * Priority: markerPosition if above 0, else markerIndex if set, else the last level index. A
     * markerPosition of exactly 0 is ignored.
     */
    public int getEnd() {
        int end = levels.size() - 1;
        if (markerIndex != -1)
            end = markerIndex;
        if (markerPosition > 0)
            end = (int) markerPosition;
        return end;
    }

    /**
     * Self-rescheduling task that corrects its next delay for lateness. Subclasses must override
     * onTick.
     */
    private static class RepeatingRunnable implements Runnable {
        Handler handler;
        Runnable action;
        private long lastRunTime;
        private long periodMs;

        public static RepeatingRunnable scheduleOn(RepeatingRunnable task, Handler handler, Runnable action, long delay) {
            task.action = action;
            task.lastRunTime = System.currentTimeMillis();
            task.periodMs = delay;
            task.handler = handler;
            handler.postDelayed(task, delay);
            return task;
        }

        /**
         * Removes every pending post of this runnable from the handler.
         */
        static void cancel(Handler handler, Runnable task) {
            handler.removeCallbacks(task);
        }

        @Override
        public void run() {
            long current = System.currentTimeMillis();
            long delta = current - lastRunTime;
            lastRunTime = current;
            // Shorten the next delay by however late this tick ran, never exceeding the period
            long delay = (periodMs - delta) + periodMs;
            onTick(delay > periodMs ? periodMs : delay);
        }

        void onTick(long delay) {
            // The base class is not usable on its own; this throws a NullPointerException.
            throw null;
        }
    }

    public static class TickerTask extends RepeatingRunnable {
        private Runnable lateAction;
        private long thresholdMs;

        public static TickerTask schedule(Handler handler, Runnable action, Runnable lateAction, long delay) {
            TickerTask task = new TickerTask();
            task.lateAction = lateAction;
            task.thresholdMs = delay / 4;
            return (TickerTask) RepeatingRunnable.scheduleOn(task, handler, action, delay);
        }

        @Override
        void onTick(long delay) {
            // When running behind schedule, run the lighter action instead of the regular one
            if (delay < thresholdMs) {
                lateAction.run();
            } else {
                action.run();
            }
            // A zero or negative delay, from more than two periods of lateness, reposts
            // immediately.
            if (delay > 0)
                handler.postDelayed(this, delay);
            else
                handler.post(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The single child fills the area inside the padding, at the size measured below.
        levelBarView.layout(getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + levelBarView.getMeasuredWidth(),
                getPaddingTop() + levelBarView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // AT_MOST passes the space left after padding as an upper bound for the child.
        levelBarView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
    }

    public void addLevel(int level) {
        levels.add(level);
    }

    public void clearLevels() {
        levels.clear();
        scrollOffset = 0;
        handler.removeCallbacksAndMessages(null);
        delayedStartTask = null;
        refreshTask = null;
        delayedStopTask = null;
    }

    void initView() {
        handler = new Handler();
        barStrokeWidth = (int) PodcastUtils.dpToPx(getContext(), 2);
        int barPadding = (int) PodcastUtils.dpToPx(getContext(), 1);
        barSpacing = barStrokeWidth + barPadding;
        // Sets scroll speed to one bar per interval: barSpacing px per barSpacing * 10 ms, so 0.1
        // px/ms at any density. Example: stroke 4 px plus padding 2 px gives spacing 6 px and a 60
        // ms interval.
        sampleIntervalMs = barSpacing * 10;
        levelBarView = new LevelBarView(getContext());
        addView(levelBarView);
        lastSampleTime = System.currentTimeMillis();
    }

    public void redraw() {
        levelBarView.invalidate();
    }

    public void advanceAndRedraw() {
        levelBarView.advanceScroll();
        redraw();
    }

    public class LevelBarView extends View {
        Paint activePaint;
        Paint peakPaint;
        Paint inactivePaint;
        Paint accentPaint;
        Paint cursorPaint;

        /**
         * Simple constructor to use when creating a view from code.
         *
         * @param context The Context the view is running in, through which it can
         *                access the current theme, resources, etc.
         */
        public LevelBarView(Context context) {
            this(context, null);
        }

        /**
         * Scrolls only once the buffer holds maxBars levels. partialBar is the fraction of the
         * sample interval since the last shift.
         */
        public void advanceScroll() {
            if (levels.size() < maxBars)
                return;
            long entryTime = System.currentTimeMillis();
            long timeDiff = entryTime - lastSampleTime;
            float partialBar = (float) timeDiff / sampleIntervalMs;
            // More than one level over the limit: drop the oldest down to maxBars and restart the
            // fraction.
            if (levels.size() > maxBars + 1) {
                lastSampleTime = entryTime;
                trimLevels(maxBars);
                partialBar = 0;
            }
            // A full interval has passed, so one bar leaves the left edge. With a 60 ms interval,
            // 90 ms elapsed gives 1.5. The remaining 0.5 is kept, and the clock advances by 60 ms.
            if (partialBar > 1) {
                if (levels.size() > maxBars) {
                    partialBar = partialBar - 1;
                    lastSampleTime = lastSampleTime + sampleIntervalMs;
                } else if (levels.size() == maxBars) {
                    lastSampleTime = entryTime;
                    partialBar = 0;
                }
                trimLevels(levels.size() - 1);
            }
            // 0.5 of a 6 px spacing shifts all bars 3 px left.
            scrollOffset = barSpacing * partialBar;
        }

        public LevelBarView(Context context, AttributeSet attrs) {
            /**
             * Additional constructor to use when specifying a set of attributes
             * from a resource file.
             *
             * @param context The Context the view is running in, through which it can
             *                access the current theme, resources, etc.
             * @param attrs   The attributes of the XML tag that is inflating the view.
             */
            this(context, attrs, 0);
        }

        public LevelBarView(Context context, AttributeSet attrs, int defStyle) {
            /**
             * Perform inflation from XML and apply a class-specific base style. This
             * constructor of View allows subclasses to use their own base style when
             * they are inflating.
             *
             * @param context  The Context the view is running in, through which it can
             *                 access the current theme, resources, etc.
             * @param attrs    The attributes of the XML tag that is inflating the view.
             * @param defStyle An attribute in the current theme that contains a reference to a
             *                 style resource that supplies default values for the view. Can be 0 to not
             *                 look for defaults.
             */
            super(context, attrs, defStyle);
            activePaint = new Paint();
            activePaint.setColor(activeColor);
            activePaint.setStrokeWidth(barStrokeWidth);
            peakPaint = new Paint();
            peakPaint.setColor(Color.RED);
            peakPaint.setStrokeWidth(barStrokeWidth);
            inactivePaint = new Paint();
            inactivePaint.setColor(inactiveColor);
            inactivePaint.setStrokeWidth(barStrokeWidth);
            accentPaint = new Paint();
            accentPaint.setColor(activeColor);
            accentPaint.setStrokeWidth(barStrokeWidth);
            cursorPaint = new Paint();
            cursorPaint.setColor(activeColor);
            cursorPaint.setStrokeWidth((float) barStrokeWidth / 2);
        }

        @Override
        public void onDraw(Canvas canvas) {
            int levelSize = Math.min(maxBars, levels.size());
            for (int i = 0; i < levelSize; ++i) {
                // getLevel returns a double, so this divides without truncation: 6 / 15 = 0.4 of
                // the half-height.
                float level = (float) (getLevel(i) / 15);
                float vcenter = getHeight() / 2.0F;
                float x = -scrollOffset + barSpacing * i + barSpacing / 2.0F;
                Paint paint = activePaint;
                {
                    // Levels of 15 or more are drawn red at full half-height.
                    if (getLevel(i) >= 15) {
                        paint = peakPaint;
                        level = 1;
                    }
                    float lowerLevel = level;
                    // Bars at or past markerIndex are drawn in the inactive colour.
                    if (markerIndex != -1 && i >= markerIndex)
                        paint = inactivePaint;
                    // Draw the bar from the centerline upward
                    canvas.drawLine(x, vcenter, x, vcenter - vcenter * level - 1, paint);
                    // Draw the bar from the centerline downward
                    canvas.drawLine(x, vcenter, x, vcenter + vcenter * lowerLevel + 1, paint);
                }
            }
            if (markerPosition > 0) {
                // The cursor ignores scrollOffset, so it sits on bar slots rather than moving with
                // the scroll.
                float x = markerPosition * barSpacing + barSpacing / 2.0F;
                canvas.drawLine(x, 0, x, getHeight(), cursorPaint);
            }
        }

        /**
         * Called from layout when this view should assign a size and position to each
         * of its children. Derived classes with children should override this method
         * and call layout on each of their children.
         *
         * @param changed This is a new size or position for this view
         * @param left    Left position, relative to parent
         * @param top     Top position, relative to parent
         * @param right   Right position, relative to parent
         * @param bottom  Bottom position, relative to parent
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Keeps only as many levels as fit the measured width, dropping the oldest.
            trimLevels(visibleCount);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // One extra bar covers a partly visible slot: width 600 at 6 px spacing gives 101
            // visible and maxBars 102.
            visibleCount = w / barSpacing + 1;
            maxBars = visibleCount + 1;
        }
    }

    /**
     * Removes the oldest levels from the head until n remain. A negative n is ignored.
     */
    public void trimLevels(int n) {
        if (n < 0)
            return;
        if (levels.size() > n) {
            // 105 levels with n = 102 removes the first 3.
            int removeCount = levels.size() - n;
            levels.subList(0, removeCount).clear();
            int last = levels.size() - 1;
            // Clamps both markers so they still point into the shortened list.
            if (markerIndex > last) {
                markerIndex = last;
            }
            if (markerPosition > last) {
                markerPosition = last;
            }
        }
    }

    public double getLevel(int index) {
        return levels.get(index);
    }
}
