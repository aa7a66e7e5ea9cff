// Stand-in for BatteryMeterView (eo.view.batterymeter), which no registry serves: draws a battery
// filled to its charge level, with a bolt while it charges. Written from its caller,
// lockscreen/NotificationFragment.
package eo.view.batterymeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BatteryMeterView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path bolt = new Path();
    private int chargeLevel;
    private boolean charging;

    public BatteryMeterView(Context context) {
        this(context, null);
    }

    public BatteryMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Charge level in percent, 0 to 100. */
    public void setChargeLevel(int chargeLevel) {
        this.chargeLevel = Math.max(0, Math.min(100, chargeLevel));
        invalidate();
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft(), top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        // Upright battery: a terminal on top, the body below it, filled from the bottom.
        float terminal = height / 10;
        float stroke = Math.max(1, width / 12);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        rect.set(left + width / 3, top, left + width * 2 / 3, top + terminal);
        canvas.drawRect(rect, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        rect.set(left + stroke / 2, top + terminal + stroke / 2, left + width - stroke / 2, top + height - stroke / 2);
        canvas.drawRoundRect(rect, stroke, stroke, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(chargeLevel <= 15 && !charging ? Color.RED : Color.GREEN);
        float inner = top + terminal + stroke * 1.5f;
        float bottom = top + height - stroke * 1.5f;
        rect.set(left + stroke * 1.5f, bottom - (bottom - inner) * chargeLevel / 100f, left + width - stroke * 1.5f, bottom);
        canvas.drawRect(rect, paint);

        if (charging) {
            float cx = left + width / 2, cy = top + terminal + (height - terminal) / 2;
            float w = width / 4, h = (height - terminal) / 3;
            bolt.reset();
            bolt.moveTo(cx + w * 0.2f, cy - h);
            bolt.lineTo(cx - w, cy + h * 0.15f);
            bolt.lineTo(cx, cy + h * 0.15f);
            bolt.lineTo(cx - w * 0.2f, cy + h);
            bolt.lineTo(cx + w, cy - h * 0.15f);
            bolt.lineTo(cx, cy - h * 0.15f);
            bolt.close();
            paint.setColor(Color.YELLOW);
            canvas.drawPath(bolt, paint);
        }
    }
}
