// Stand-in for PatternLockView (com.andrognito.patternlockview), which no registry serves: a 3x3
// grid of dots. A touch that passes over the dots draws a pattern and tells the listeners when it
// starts, grows, completes and is cleared. Written from its callers in lockscreen/.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    /**
     * In this stub the grid is always three by three, whereas the library lets the dot count be
     * set through a layout attribute or a setter.
     */
    private static final int SIZE = 3;

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawing;
    private float touchX, touchY;

    /** One dot of the grid; one shared instance per place, so lists of dots compare by place. */
    public static class Dot {
        private static final Dot[][] DOTS = new Dot[SIZE][SIZE];

        static {
            for (int row = 0; row < SIZE; row++)
                for (int column = 0; column < SIZE; column++)
                    DOTS[row][column] = new Dot(row, column);
        }

        private final int row;
        private final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /** Column, 0 to 2. */
        public int getColumn() {
            return column;
        }

        /** Row, 0 to 2. */
        public int getRow() {
            return row;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setColor(Color.WHITE);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void clearPattern() {
        pattern.clear();
        drawing = false;
        invalidate();
        for (PatternLockViewListener listener : listeners)
            listener.onCleared();
    }

    /** A copy of the drawn pattern. */
    public List<Dot> getPattern() {
        return new ArrayList<>(pattern);
    }

    /** A square as large as the space allows where a side is not fixed by the layout. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY)
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(width, height) : width;
        if (widthMode != MeasureSpec.EXACTLY)
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(width, height) : height;
        setMeasuredDimension(width, height);
    }

    private float cellSize() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(width, height) / SIZE;
    }

    private float centerX(int column) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (width - cellSize() * SIZE) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (height - cellSize() * SIZE) / 2 + cellSize() * (row + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = cellSize() / 10;
        for (int i = 1; i < pattern.size(); i++) {
            Dot from = pattern.get(i - 1), to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), linePaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, linePaint);
        }
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                boolean selected = pattern.contains(Dot.DOTS[row][column]);
                dotPaint.setColor(selected ? Color.WHITE : Color.LTGRAY);
                canvas.drawCircle(centerX(column), centerY(row), selected ? radius * 1.6f : radius, dotPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!pattern.isEmpty())
                    clearPattern();
                drawing = true;
                touchX = event.getX();
                touchY = event.getY();
                addDotsAlong(touchX, touchY, touchX, touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!drawing)
                    return true;
                float fromX = touchX, fromY = touchY;
                for (int h = 0; h < event.getHistorySize(); h++) {
                    addDotsAlong(fromX, fromY, event.getHistoricalX(h), event.getHistoricalY(h));
                    fromX = event.getHistoricalX(h);
                    fromY = event.getHistoricalY(h);
                }
                addDotsAlong(fromX, fromY, event.getX(), event.getY());
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!drawing)
                    return true;
                addDotsAlong(touchX, touchY, event.getX(), event.getY());
                drawing = false;
                invalidate();
                if (!pattern.isEmpty()) {
                    for (PatternLockViewListener listener : listeners)
                        listener.onComplete(new ArrayList<>(pattern));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Adds, in the order they are met, the dots that the finger's path from one point to the next passes over. */
    private void addDotsAlong(float fromX, float fromY, float toX, float toY) {
        float hitRadius = cellSize() * 0.3f;
        if (hitRadius <= 0)
            return;
        int steps = (int) Math.ceil(Math.hypot(toX - fromX, toY - fromY) / (hitRadius / 2)) + 1;
        for (int s = 0; s <= steps; s++) {
            float x = fromX + (toX - fromX) * s / steps;
            float y = fromY + (toY - fromY) * s / steps;
            for (int row = 0; row < SIZE; row++) {
                for (int column = 0; column < SIZE; column++) {
                    Dot dot = Dot.DOTS[row][column];
                    if (!pattern.contains(dot) && Math.hypot(x - centerX(column), y - centerY(row)) <= hitRadius)
                        addDot(dot);
                }
            }
        }
    }

    private void addDot(Dot dot) {
        pattern.add(dot);
        if (pattern.size() == 1) {
            for (PatternLockViewListener listener : listeners)
                listener.onStarted();
        }
        for (PatternLockViewListener listener : listeners)
            listener.onProgress(new ArrayList<>(pattern));
    }
}
