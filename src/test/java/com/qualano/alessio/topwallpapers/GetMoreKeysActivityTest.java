/*
 * Tests each way GetMoreKeysActivity grants keys (rewarded video, the billing products, sharing
 * and rating), its text sizes per locale and its downloaded rate-us image. Each test builds a
 * fresh activity and reads the key count from num_keys, which starts at 999 in these tests.
 * BillingClient.setOwnedPurchaseForTest sets the purchases a newly started activity finds, and
 * ownNothing clears them and restores the locale after every test, so neither leaks into the next
 * one. waitFor drains the main looper while the image download completes off it.
 */
package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.background.haloinc.R;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** The ways to get keys, from the Get More Keys screen. */
@RunWith(RobolectricTestRunner.class)
public class GetMoreKeysActivityTest {

    /**
     * Up to 500 rounds of 20 ms, about 10 s, then the condition is asserted so a timeout fails.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String keysShown(Activity activity) {
        return ((TextView) activity.findViewById(R.id.num_keys)).getText().toString();
    }

    /**
     * Captured when the test instance is made, before any test changes the default locale.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void ownNothing() {
        // With no arguments no purchase is owned in the next test.
        BillingClient.setOwnedPurchaseForTest();
        Locale.setDefault(locale);
    }

    @Test
    public void rewardedVideoAddsItsRewardOrToastsWhenNotLoaded() {
        GetMoreKeysActivity activity = Robolectric.buildActivity(GetMoreKeysActivity.class).setup().get();
        assertEquals("999", keysShown(activity));
        // The activity's own ad rewards at once: 999 becomes 1000.
        activity.findViewById(R.id.watch_video_button).performClick();
        assertEquals("1000", keysShown(activity));

        // A newly made RewardedAd has not loaded, so the click only toasts and the count stays
        // 1000.
        ReflectionHelpers.setField(activity, "rewardedAd", new RewardedAd(activity, "unit"));
        activity.findViewById(R.id.watch_video_button).performClick();
        assertEquals(activity.getString(R.string.rewarded_video_not_loaded), ShadowToast.getTextOfLatestToast());
        assertEquals("1000", keysShown(activity));
    }

    @Test
    public void buyDialogListsProductsCheapestFirstAndTheFlowEndsUnpaid() {
        GetMoreKeysActivity activity = Robolectric.buildActivity(GetMoreKeysActivity.class).setup().get();
        // Idling delivers the product query result, which the buy button's visibility depends on.
        shadowOf(Looper.getMainLooper()).idle();
        View buy = activity.findViewById(R.id.buy_keys_button);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        RadioGroup group = dialog.findViewById(R.id.buy_keys_radio_group);
        // Sorted by price, so the unlock-all product sits between the 100-key and 250-key packs.
        String[] expected = {"€0.99 10 keys", "€1.99 30 keys", "€2.99 50 keys", "€4.49 100 keys",
                "€4.99 Unlock all wallpapers", "€8.99 250 keys"};
        assertEquals(expected.length, group.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((RadioButton) group.getChildAt(i)).getText().toString());
        }
        // Confirming runs the purchase flow, which ends unpaid: the dialog closes and the count is
        // unchanged.
        dialog.findViewById(R.id.confirm_buy_keys_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("999", keysShown(activity));
    }

    @Test
    public void ownedKeysPurchaseAddsItsKeysAndIsConsumed() {
        BillingClient.setOwnedPurchaseForTest(new Purchase("trenta", "token-1"));
        GetMoreKeysActivity activity = Robolectric.buildActivity(GetMoreKeysActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The owned purchase adds 30 keys (999 + 30 = 1029) when the screen starts.
        assertEquals("1029", keysShown(activity));
        // It is consumed, so a new query finds no purchase and the keys are not granted twice.
        assertTrue(BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).isEmpty());
    }

    @Test
    public void shareOkAddsAKeyAndHidesShareForTheDay() {
        GetMoreKeysActivity activity = Robolectric.buildActivity(GetMoreKeysActivity.class).setup().get();
        activity.findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only a RESULT_OK share result grants the key: 999 becomes 1000.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        assertEquals("1000", keysShown(activity));
        GetMoreKeysActivity again = Robolectric.buildActivity(GetMoreKeysActivity.class).setup().get();
        // The used share offer is kept beyond the activity, so a new instance hides it.
        assertEquals(View.GONE, again.findViewById(R.id.share_button).getVisibility());
    }

    @Test
    public void rateUsOpensTheStoreAddsAKeyAndIsGoneNextTime() {
        GetMoreKeysActivity activity = Robolectric.buildActivity(GetMoreKeysActivity.class).setup().get();
        activity.findViewById(R.id.rate_us).performClick();
        // The store intent is started through the application, so it is read from the
        // application's shadow.
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.background.haloinc", store.getDataString());
        // Rating grants its key at the click, with no result to wait for.
        assertEquals("1000", keysShown(activity));
        GetMoreKeysActivity again = Robolectric.buildActivity(GetMoreKeysActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.rate_us).getVisibility());
    }

    @Test
    public void germanAndRussianGetTheirTextSizes() {
        // Set before building, so the activity reads the locale during create: 20 for the German
        // title, 22 and 17 for the Russian title and body.
        Locale.setDefault(Locale.GERMAN);
        Activity activity = Robolectric.buildActivity(GetMoreKeysActivity.class).setup().get();
        assertEquals(20f, ((TextView) activity.findViewById(R.id.title_one_free_keys)).getTextSize(), 0f);
        Locale.setDefault(new Locale("ru"));
        activity = Robolectric.buildActivity(GetMoreKeysActivity.class).setup().get();
        assertEquals(22f, ((TextView) activity.findViewById(R.id.title_one_free_keys)).getTextSize(), 0f);
        assertEquals(17f, ((TextView) activity.findViewById(R.id.body_free_keys)).getTextSize(), 0f);
    }

    @Test
    public void rateUsImageIsDownloadedAndShown() throws Exception {
        ContentServer.start(new File("stubs/content"));
        GetMoreKeysActivity activity = Robolectric.buildActivity(GetMoreKeysActivity.class).setup().get();
        File image = new File(activity.getFilesDir(), "imageblitzkriegbop");
        ImageView view = activity.findViewById(R.id.rate_us_image);
        // Done when the saved file has the served file's length and the view shows the served
        // picture, not its placeholder.
        waitFor(() -> image.length() == new File("stubs/content/walloop.png").length()
                && isServedPicture(view.getDrawable()));
    }

    /** Glide cross-fades from the square placeholder to the 160 x 90 picture, or shows it at once from its cache. */
    private static boolean isServedPicture(Drawable drawable) {
        if (drawable instanceof TransitionDrawable) {
            // Layer 1 of the cross-fade is the incoming picture; layer 0 is the placeholder.
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        // Wider than tall tells them apart: 160 > 90 holds, while a square placeholder has equal
        // sides.
        return drawable instanceof BitmapDrawable && drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight();
    }
}
