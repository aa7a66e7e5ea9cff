/*
 * Lets the user earn keys by watching a rewarded video ad, sharing the app once per calendar day,
 * tapping rate-us once, or buying in-app products, and credits them through the keysManager field
 * from the base activity. Billing goes through BillingHelper. Once it reports a connection, the
 * buy button appears and product details are queried, sorted by price into products, and turned
 * into radio buttons in the buy dialog. Purchases reported back either unlock everything or store
 * a token-to-SKU pair in skuTypes, which onPurchaseCompleted reads to credit keys. Share and vote
 * flags live in preferences, and updateLayout reads them on create and on resume to decide which
 * buttons show and how the button row is weighted.
 */
package com.qualano.alessio.topwallpapers;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.Purchase;
import com.background.haloinc.R;
import com.qualano.alessio.topwallpapers.billing.BillingHelper;
import com.qualano.alessio.topwallpapers.urls.BaseToolbarActivity;
import com.qualano.alessio.topwallpapers.urls.FileUtils;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;
import com.qualano.alessio.topwallpapers.download.FileDownloadTask;
import com.qualano.alessio.topwallpapers.model.ProductInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GetMoreKeysActivity extends BaseToolbarActivity {

    private static final String TAG = GetMoreKeysActivity.class.getSimpleName();

    /**
     * Ad offered by the watch-video button. onCreate replaces it with a freshly loading one, and
     * so does each close of a shown ad.
     */
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;

    private BillingHelper billingHelper;

    /**
     * Maps a purchase token to its SKU string. It is filled in onPurchasesUpdated before the token
     * is queried, and read in onPurchaseCompleted to choose how many keys to add.
     */
    private Map<String, String> skuTypes;

    /**
     * Products sorted cheapest first. A product's index equals its radio button id minus 583, so
     * buttons must be created in this list's order.
     */
    private List<ProductInfo> products;
    /**
     * Group inside the most recently built buy dialog. addProductRadioButtons fills it, including
     * when products arrive after the dialog was built.
     */
    private RadioGroup radioGroup;

    private View shareButton;

    private View rateUsView;

    /**
     * Receives the rate-us image through Glide once updateLayout's download finishes.
     */
    private ImageView rateUsImage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 85 is the request code passed with the share intent. Only an OK result grants one key
        // and records the share date, which onResume's updateLayout then uses to hide the share
        // button.
        if (requestCode == 85 && resultCode == Activity.RESULT_OK) {
            keysManager.addKeys(1);
            saveShareDate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist while the base
        // activity's onCreate runs.
        setContentView(R.layout.activity_get_more_keys);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(toolbar, getString(R.string.app_name).toUpperCase());
        setUpActivity();

        // Starts loading the first ad now, so it may be ready by the time the button is tapped.
        rewardedAd = createRewardedAd();


        // Callbacks from the helper arrive in PurchaseCallback, which triggers product loading and
        // key crediting.
        billingHelper = new BillingHelper(this, new PurchaseCallback());

        skuTypes = new HashMap<>();

        findViewById(R.id.watch_video_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no ad has loaded yet, the tap only shows a toast and nothing is retried here.
                if(rewardedAd.isLoaded()){
                    com.google.android.gms.ads.rewarded.RewardedAdCallback adCallback = new com.google.android.gms.ads.rewarded.RewardedAdCallback() {
                        @Override
                        public void onRewardedAdClosed() {
                            // A new ad is created and loaded after each close, so the next tap has
                            // one to show.
                            rewardedAd = createRewardedAd();
                        }

                        @Override
                        public void onRewardedAdOpened() {}

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {}

                        @Override
                        public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                            // Credits the amount carried by the reward item rather than a fixed
                            // count.
                            keysManager.addKeys(rewardItem.getAmount());
                        }
                    };
                    rewardedAd.show(GetMoreKeysActivity.this, adCallback);
                }else {
                    Toast.makeText(getApplicationContext(), getString(R.string.rewarded_video_not_loaded), Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.buy_keys_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, so its radio buttons reflect whatever
                // products have loaded by then.
                createBuyDialog().show();
            }
        });

        ((TextView)findViewById(R.id.body_buy_keys)).setText(getString(R.string.buy_keys_unlock_all, System.getProperty("line.separator")));

        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(v -> {
            // Once the stored share date falls on today, a tap does nothing.
            if (!sharedToday()) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Halo 3D");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Halo 3D " + "is the first collection of Amoled 3D Live Wallpapers " +
                        "and Backgrounds HD/4K with low battery consumption, for free. " +
                        "https://play.google.com/store/apps/details?id=com.background.haloinc \n#LiveWallpaper #Wallpaper #Halo 3D #Anime #Goku #4k #Android");
                shareIntent.setType("text/plain");

                // Started for a result so onActivityResult can grant the key under request code
                // 85.
                startActivityForResult(shareIntent, 85);
            }
        });
        rateUsImage = findViewById(R.id.rate_us_image);
        rateUsView = findViewById(R.id.rate_us);
        rateUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperUtils.rateApp(getApplicationContext());
                // The vote flag makes the next updateLayout hide this row and cut the button row's
                // weight sum to three.
                markVoted();
                keysManager.addKeys(1);
            }
        });
        // Sets button visibility and weights from the stored flags. onResume calls it again.
        updateLayout();

        // flags that this activity has been opened at least once
        WallpaperUtils.setPrefEnabled(getApplicationContext(), "has_opened_get_key_activity");

        // Changes text sizes for a few language codes. Only the Russian branch also changes top
        // margins.
        String localeLanguage = Locale.getDefault().getLanguage();

        if(localeLanguage.equals(new Locale("ja").getLanguage())){
            TextView rateUsTextView = findViewById(R.id.rate_us_textview);
            rateUsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else if(localeLanguage.equals(new Locale("de").getLanguage())){
            TextView title1 = findViewById(R.id.title_free_keys);
            title1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            TextView title2 = findViewById(R.id.title_one_free_keys);
            title2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        } else if(localeLanguage.equals(new Locale("fr").getLanguage()) ||
                localeLanguage.equals(new Locale("pl").getLanguage())){
            TextView body1 = findViewById(R.id.body_free_keys);
            body1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        } else if(localeLanguage.equals(new Locale("pt").getLanguage())){
            TextView body1 = findViewById(R.id.body_free_keys);
            body1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else if(localeLanguage.equals(new Locale("ru").getLanguage())){
            TextView title1 = findViewById(R.id.title_free_keys);
            title1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
            TextView body1 = findViewById(R.id.body_free_keys);
            body1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)body1.getLayoutParams();
            Resources r1 = getResources();
            // Converts 32 dp to pixels for this display. For example, it gives 64 px at a density
            // of 2.0.
            int pxBodyMarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, r1.getDisplayMetrics());
            layoutParams1.setMargins(0, pxBodyMarginTop,0,0);
            body1.setLayoutParams(layoutParams1);
            TextView title2 = findViewById(R.id.title_one_free_keys);
            title2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            TextView body2 = findViewById(R.id.body_one_free_key);
            body2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)body2.getLayoutParams();
            // 30 dp becomes 60 px at a density of 2.0.
            int pxTitle2MarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, r1.getDisplayMetrics());
            layoutParams2.setMargins(0, pxTitle2MarginTop,0,0);
            body2.setLayoutParams(layoutParams2);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_get_more_keys, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Receives billing events. A connection starts product loading, and purchase updates lead to
     * unlocking or to crediting keys.
     */
    private class PurchaseCallback implements BillingHelper.BillingListener {

        @Override
        public void onBillingConnected() {
            // The buy button becomes visible only once billing reports a connection, and the
            // product list is requested at the same moment.
            showBuyKeysButton();
            loadProducts();
        }

        @Override
        public void onPurchaseCompleted(String sku, int responseCode) {
            // A response code of 0 is success, and any other code adds nothing. The sku argument
            // is looked up in skuTypes. For example, a value of "trenta" adds 30 keys.
            if (responseCode == 0) {
                String skuType = skuTypes.get(sku);
                // A value outside these six cases adds no keys.
                switch (skuType) {
                    case "dieci":
                        keysManager.addKeys(10);
                        break;
                    case "trenta":
                        keysManager.addKeys(30);
                        break;
                    case "cinquanta":
                        keysManager.addKeys(50);
                        break;
                    case "cento":
                        keysManager.addKeys(100);
                        break;
                    case "duecinquanta":
                        keysManager.addKeys(250);
                        break;
                    case "ottocento":
                        keysManager.addKeys(800);
                        break;
                }
            }
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // unlock_all unlocks content directly. Each key-pack purchase has its token recorded
            // with its SKU and passed to billingHelper.query. Any other SKU is ignored.
            for (Purchase purchase : purchases) {
                switch (purchase.getSku()) {
                    case "unlock_all":
                        FileUtils.unlockAll();
                        break;
                    case "dieci":
                    case "trenta":
                    case "cinquanta":
                    case "cento":
                    case "duecinquanta":
                    case "ottocento":
                        skuTypes.put(purchase.getPurchaseToken(), purchase.getSku());
                        billingHelper.query(purchase.getPurchaseToken());
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        // The helper is released before the activity is torn down.
        if (billingHelper != null) {
            billingHelper.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before any reconnect, so a share or vote made while away is reflected at once.
        updateLayout();
        if (billingHelper != null && billingHelper.getBillingClientResponseCode() == 0) {
            billingHelper.connect();
        }
    }

    private void loadProducts() {
        // Replaced with a new list on each load, so a reconnect starts from empty instead of
        // appending to earlier results.
        products = new ArrayList<>();

        // ask for products list
        String type = "inapp";
        List<String> skuList = getKeyProductIds();
        // The type "inapp" requests one-time in-app products.
        queryProducts(products, skuList, type);
    }

    private void saveShareDate() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the current time in milliseconds. sharedToday compares only its calendar day.
        editor.putLong("SHARE_DATE",  new Date().getTime());
        editor.commit();
    }

    private void markVoted() {
        WallpaperUtils.setPrefEnabled(this, "HAS_VOTED");
    }

    private void showBuyKeysButton() {
        findViewById(R.id.buy_keys_button).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the share button only if no share happened today. Shows the rate row, and starts its
     * image download, only while the user has not voted.
     */
    private void updateLayout() {
        if (sharedToday()) {
            shareButton.setVisibility(View.GONE);
        } else {
            shareButton.setVisibility(View.VISIBLE);
        }

        // numButtons becomes the weight sum of the button row: 4 while the rate row is shown, 3
        // once it is hidden.
        int numButtons;
        if (hasVoted()) {
            numButtons = 3;
            rateUsView.setVisibility(View.GONE);
        } else {
            numButtons = 4;
            rateUsView.setVisibility(View.VISIBLE);


            Context cont = getApplicationContext();
            // The image is saved under a fixed name in app files and downloaded again every time
            // this branch runs, meaning each create and resume while no vote is stored.
            final File imageFile = new File(cont.getFilesDir(), "imageblitzkriegbop");
            // download the rate us image and show it once it is available
            FileDownloadTask.FileDownloadListener listener = new FileDownloadTask.FileDownloadListener() {
                @Override
                public void onFinished(boolean downloaded) {
                    // Loads the image only after a successful download of a file that exists.
                    if (downloaded && imageFile != null && imageFile.exists()) {
                        loadBackgroundImage(cont, imageFile, rateUsImage);
                    }
                }

                @Override
                public void onProgress(Integer progress) {
                }
            };
            FileDownloadTask downloadTask = new FileDownloadTask(cont, listener, imageFile);
            String link = getString(R.string.link_image_walloop);
            downloadTask.execute(link);

        }

        ((LinearLayout)findViewById(R.id.ll_buttons)).setWeightSum(numButtons);

        // add padding
        int pixels = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);
        findViewById(R.id.ll_buttons).setPadding(pixels, 0, pixels, 0);
    }

    /**
     * Loads the file path into the view with Glide, cross-fading from a placeholder. It does
     * nothing when context is null.
     */
    private void loadBackgroundImage(Context context, File file, ImageView background) {
        String path = WallpaperUtils.getFilePath(file);
        if (context != null) {
            com.bumptech.glide.RequestBuilder<Drawable> builder = com.bumptech.glide.Glide.with(context).load(path);
            builder.transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade());
            builder.apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.loading_placeholder));
            builder.into(background);
        }
    }

    private AlertDialog createBuyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_buy_keys, null);
        builder.setView(view);

        // add products
        radioGroup = view.findViewById(R.id.buy_keys_radio_group);
        addProductRadioButtons();

        AlertDialog dialog = builder.create();

        view.findViewById(R.id.confirm_buy_keys_button).setOnClickListener(v -> {
            int selectedId = radioGroup.getCheckedRadioButtonId();
            // Radio ids start at 583 in list order, so id 585 selects products.get(2), the third
            // cheapest product.
            ProductInfo keysProduct = products.get(selectedId - 583);
            // Buys the chosen product id as an in-app item.
            billingHelper.initiatePurchaseFlow(keysProduct.getProductId(), null, "inapp");
            dialog.dismiss();
        });

        view.findViewById(R.id.cancel_buy_keys).setOnClickListener(v -> {
            dialog.dismiss();
        });

        // Clears the default window background, so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    private void addProductRadioButtons() {
        // Does nothing until both a product list and a dialog group exist. It runs when the dialog
        // is built and again after products load.
        if (products != null && radioGroup != null) {
            Typeface myFont = ResourcesCompat.getFont(getApplicationContext(), R.font.montserrat_semibold);

            for (int i = 0; i < products.size(); i++) {
                RadioButton productRadioButton = new RadioButton(getApplicationContext());
                // The label comes from ProductInfo.toString.
                productRadioButton.setText(products.get(i).toString());
                // radio button ids start at 583, one per product in list order
                productRadioButton.setId(583 + i);
                productRadioButton.setTextColor(Color.BLACK);
                productRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                productRadioButton.setTypeface(myFont);
                productRadioButton.setPadding(0, 25, 0, 25);
                // Button tinting needs API 21 or higher, so older devices keep the default look.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    productRadioButton.setButtonTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.single_choice_state_list));
                    productRadioButton.invalidate();
                }
                radioGroup.addView(productRadioButton);
            }
            // check the first one
            radioGroup.check(583);
        }
    }

    /**
     * Asynchronously fills list with details for skuList, sorted by ascending price in micros,
     * then adds radio buttons. A failed response is only logged, and a null or empty result
     * changes nothing.
     */
    private void queryProducts(List<ProductInfo> list, List<String> skuList, String type) {
        billingHelper.querySkuDetailsAsync(type, skuList, new com.android.billingclient.api.SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
                if (responseCode != 0) {
                    Log.w(TAG, "Unsuccessful query for type: " + type + ". Error code: " + responseCode);
                } else {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        // order from the cheapest to the most expensive
                        Collections.sort(skuDetailsList, new Comparator<com.android.billingclient.api.SkuDetails>() {
                            @Override
                            public int compare(com.android.billingclient.api.SkuDetails o1, com.android.billingclient.api.SkuDetails o2) {
                                // Orders by price in micros. For example, 990000 sorts before
                                // 1990000, and equal prices keep their relative order because the
                                // sort is stable.
                                if (o1.getPriceAmountMicros() < o2.getPriceAmountMicros()) {
                                    return -1;
                                } else if (o1.getPriceAmountMicros() > o2.getPriceAmountMicros()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        for (com.android.billingclient.api.SkuDetails skuDetails : skuDetailsList) {
                            list.add(new ProductInfo(skuDetails, type));
                        }
                        addProductRadioButtons();
                    }
                }
            }
        });
    }

    /**
     * Creates an ad for the unit id in resources and starts loading it. Both load callbacks are
     * empty, so readiness is checked later through isLoaded.
     */
    private com.google.android.gms.ads.rewarded.RewardedAd createRewardedAd() {
        com.google.android.gms.ads.rewarded.RewardedAd rewardedAd = new com.google.android.gms.ads.rewarded.RewardedAd(this, getString(R.string.admob_reward_video_id));
        com.google.android.gms.ads.rewarded.RewardedAdLoadCallback adLoadCallback = new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() { }

            @Override
            public void onRewardedAdFailedToLoad(int i) { }

        };
        rewardedAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    /**
     * Product ids queried from the store, with unlock_all listed alongside the key packs.
     */
    private List<String> getKeyProductIds() {
        List<String> skuList = new ArrayList<>();
        skuList.add("unlock_all");
        skuList.add("dieci");
        skuList.add("trenta");
        skuList.add("cinquanta");
        skuList.add("cento");
        skuList.add("duecinquanta");
        return skuList;
    }

    /**
     * True when the stored share date falls on today's local calendar day. The default of -1 means
     * no share was ever saved. A share at 23:50 and a check at 00:10 the next day have different
     * DATE values, so the button shows again.
     */
    private boolean sharedToday() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        Long shareDateLong = preferences.getLong("SHARE_DATE", -1);
        if (shareDateLong == -1) {
            return false;
        } else {
            Calendar todayDate = Calendar.getInstance();
            todayDate.setTime(new Date());
            Calendar shareDate =Calendar.getInstance();
            shareDate.setTime(new Date(shareDateLong));
            return todayDate.get(Calendar.YEAR) - 1900 == shareDate.get(Calendar.YEAR) - 1900
                    && todayDate.get(Calendar.MONTH) == shareDate.get(Calendar.MONTH)
                    && todayDate.get(Calendar.DATE) == shareDate.get(Calendar.DATE);
        }
    }

    /**
     * Reads the flag that markVoted sets.
     */
    private boolean hasVoted() {
        return WallpaperUtils.isPrefEnabled(this, "HAS_VOTED");
    }
}
