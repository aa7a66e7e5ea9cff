// Stand-in for TapTargetView's sequence (named b.c.a as the app's code names it), which no
// registry serves: an overlay over the activity that shows each target's title and description in
// turn, moves on at a tap and tells its listener of each step and of the end. Written from its
// caller, FavoritesActivity.showSyncTutorial.
package b.c.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class c_2 {

    /** Told of each step and of how the sequence ends. */
    public interface b_2 {
        /** Every target was shown. */
        void a();

        /** A target was tapped away from; targetClicked tells whether the tap was on its view. */
        void a(b.c.a.b_2 target, boolean targetClicked);

        /** A cancelable target was dismissed by a tap outside its circle; the sequence ends. */
        void a(b.c.a.b_2 target);
    }

    private final Activity activity;
    private final List<b.c.a.b_2> targets = new ArrayList<>();
    private b_2 listener;
    private Overlay overlay;
    private int index;

    public c_2(Activity activity) {
        this.activity = activity;
    }

    /** The targets, shown in this order. */
    public c_2 a(b.c.a.b_2... targets) {
        this.targets.addAll(Arrays.asList(targets));
        return this;
    }

    public c_2 a(b_2 listener) {
        this.listener = listener;
        return this;
    }

    /** Starts the sequence with its first target. */
    public void b() {
        index = 0;
        show();
    }

    private void show() {
        if (index >= targets.size()) {
            close();
            if (listener != null)
                listener.a();
            return;
        }
        if (overlay == null) {
            overlay = new Overlay(activity);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        overlay.invalidate();
    }

    private void close() {
        if (overlay != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay = null;
        }
    }

    private void tapped(boolean onTarget, boolean insideOuterCircle) {
        b.c.a.b_2 target = targets.get(index);
        if (!onTarget && !insideOuterCircle && target.cancelable) {
            close();
            if (listener != null)
                listener.a(target);
            return;
        }
        index++;
        if (listener != null)
            listener.a(target, onTarget);
        show();
    }

    /** Draws the current target: dimmed screen, outer circle holding the texts, target circle with the view in it. */
    private class Overlay extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final int[] location = new int[2];
        private float centerX, centerY, targetRadius, outerRadius;

        Overlay(Context context) {
            super(context);
            setClickable(true);
        }

        private float px(int unit, float value) {
            return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
        }

        private int color(int res, int otherwise) {
            return res == 0 ? otherwise : getResources().getColor(res, getContext().getTheme());
        }

        private StaticLayout text(String text, int colorRes, int sizeSp, int width, b.c.a.b_2 target) {
            TextPaint p = new TextPaint(textPaint);
            p.setTypeface(target.typeface);
            p.setColor(color(colorRes, Color.WHITE));
            p.setTextSize(px(TypedValue.COMPLEX_UNIT_SP, sizeSp));
            return StaticLayout.Builder.obtain(text, 0, text.length(), p, width)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (index >= targets.size())
                return;
            b.c.a.b_2 target = targets.get(index);
            View view = target.view;
            view.getLocationInWindow(location);
            int viewLeft = location[0], viewTop = location[1];
            getLocationInWindow(location);
            centerX = viewLeft - location[0] + view.getWidth() / 2f;
            centerY = viewTop - location[1] + view.getHeight() / 2f;
            targetRadius = px(TypedValue.COMPLEX_UNIT_DIP, target.targetRadiusDp);

            int margin = (int) px(TypedValue.COMPLEX_UNIT_DIP, 40);
            int textWidth = Math.max(1, Math.min(getWidth() - 2 * margin, (int) px(TypedValue.COMPLEX_UNIT_DIP, 360)));
            StaticLayout title = text(target.title, target.titleTextColorRes, target.titleTextSizeSp, textWidth, target);
            StaticLayout description = text(target.description, target.descriptionTextColorRes, target.descriptionTextSizeSp, textWidth, target);
            float gap = px(TypedValue.COMPLEX_UNIT_DIP, 8);
            float textHeight = title.getHeight() + gap + description.getHeight();
            float textLeft = Math.max(margin, Math.min(centerX - textWidth / 2f, getWidth() - margin - textWidth));
            // Below the target in the upper half of the screen, above it in the lower half.
            float textTop = centerY < getHeight() / 2f
                    ? centerY + targetRadius + 2 * gap
                    : centerY - targetRadius - 2 * gap - textHeight;
            outerRadius = targetRadius * 2;
            for (float x : new float[]{textLeft, textLeft + textWidth})
                for (float y : new float[]{textTop, textTop + textHeight})
                    outerRadius = Math.max(outerRadius, (float) Math.hypot(x - centerX, y - centerY) + 2 * gap);

            paint.setColorFilter(null);
            canvas.drawColor((color(target.dimColorRes, Color.BLACK) & 0x00FFFFFF) | 0x99000000);
            if (target.drawShadow) {
                paint.setColor(0x40000000);
                canvas.drawCircle(centerX, centerY + gap / 2, outerRadius, paint);
            }
            int outerColor = color(target.outerCircleColorRes, 0xFF3F51B5);
            paint.setColor((outerColor & 0x00FFFFFF) | (Math.round(target.outerCircleAlpha * 255) << 24));
            canvas.drawCircle(centerX, centerY, outerRadius, paint);
            if (!target.transparentTarget) {
                paint.setColor(color(target.targetCircleColorRes, Color.WHITE));
                canvas.drawCircle(centerX, centerY, targetRadius, paint);
            }

            int saveCount = canvas.save();
            canvas.translate(centerX - view.getWidth() / 2f, centerY - view.getHeight() / 2f);
            if (target.tintTarget) {
                paint.setColorFilter(new PorterDuffColorFilter(outerColor | 0xFF000000, PorterDuff.Mode.SRC_IN));
                canvas.saveLayer(0, 0, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), paint);
            }
            view.draw(canvas);
            canvas.restoreToCount(saveCount);
            paint.setColorFilter(null);

            canvas.save();
            canvas.translate(textLeft, textTop);
            title.draw(canvas);
            canvas.translate(0, title.getHeight() + gap);
            description.draw(canvas);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && index < targets.size()) {
                double distance = Math.hypot(event.getX() - centerX, event.getY() - centerY);
                tapped(distance <= targetRadius, distance <= outerRadius);
            }
            return true;
        }
    }
}
