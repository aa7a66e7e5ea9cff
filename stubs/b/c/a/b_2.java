// Stand-in for TapTargetView's target (named b.c.a as the app's code names it), which no registry
// serves: a view to point at with a title and a description, and how to show them. Written from
// its caller, FavoritesActivity.showSyncTutorial, which sets colours (resource ids), sizes and
// switches on it.
package b.c.a;

import android.graphics.Typeface;
import android.view.View;

public class b_2 {

    final View view;
    final String title;
    final String description;

    int outerCircleColorRes;
    float outerCircleAlpha = 0.96f;
    int targetCircleColorRes = android.R.color.white;
    int targetRadiusDp = 44;
    int titleTextColorRes = android.R.color.white;
    int titleTextSizeSp = 20;
    int descriptionTextColorRes = android.R.color.white;
    int descriptionTextSizeSp = 18;
    int dimColorRes;
    Typeface typeface = Typeface.DEFAULT;
    boolean cancelable = true;
    boolean drawShadow;
    boolean tintTarget = true;
    boolean transparentTarget;

    private b_2(View view, String title, String description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    /** A target for the given view, with its title and description. */
    public static b_2 a(View view, String title, String description) {
        return new b_2(view, title, description);
    }

    /** Alpha of the outer circle, 0 to 1. */
    public b_2 a(float outerCircleAlpha) {
        this.outerCircleAlpha = outerCircleAlpha;
        return this;
    }

    /** Colour resource of the description. */
    public b_2 a(int descriptionTextColorRes) {
        this.descriptionTextColorRes = descriptionTextColorRes;
        return this;
    }

    /** Description text size in sp. */
    public b_2 b(int descriptionTextSizeSp) {
        this.descriptionTextSizeSp = descriptionTextSizeSp;
        return this;
    }

    /** Colour resource that dims the screen behind the outer circle. */
    public b_2 c(int dimColorRes) {
        this.dimColorRes = dimColorRes;
        return this;
    }

    /** Colour resource of the outer circle. */
    public b_2 d(int outerCircleColorRes) {
        this.outerCircleColorRes = outerCircleColorRes;
        return this;
    }

    /** Colour resource of the circle around the target view. */
    public b_2 e(int targetCircleColorRes) {
        this.targetCircleColorRes = targetCircleColorRes;
        return this;
    }

    /** Radius of the target circle in dp. */
    public b_2 f(int targetRadiusDp) {
        this.targetRadiusDp = targetRadiusDp;
        return this;
    }

    /** Colour resource of both texts. */
    public b_2 g(int textColorRes) {
        this.titleTextColorRes = textColorRes;
        this.descriptionTextColorRes = textColorRes;
        return this;
    }

    /** Colour resource of the title. */
    public b_2 h(int titleTextColorRes) {
        this.titleTextColorRes = titleTextColorRes;
        return this;
    }

    /** Title text size in sp. */
    public b_2 i(int titleTextSizeSp) {
        this.titleTextSizeSp = titleTextSizeSp;
        return this;
    }

    /** Typeface of both texts. */
    public b_2 a(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** Whether a tap outside the outer circle cancels the sequence. */
    public b_2 a(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Whether the outer circle casts a shadow. */
    public b_2 b(boolean drawShadow) {
        this.drawShadow = drawShadow;
        return this;
    }

    /** Whether the target view is drawn in the outer circle's colour. */
    public b_2 c(boolean tintTarget) {
        this.tintTarget = tintTarget;
        return this;
    }

    /** Whether the target circle is left unfilled. */
    public b_2 d(boolean transparentTarget) {
        this.transparentTarget = transparentTarget;
        return this;
    }
}
