/*
 * Shows a Category's wallpapers in a RecyclerView with native ad slots mixed in, using view type 0
 * for wallpapers and type 1 for ads. Category decides which list positions hold wallpapers and
 * converts those positions to item indexes, while ads are fetched by the absolute list position.
 * Each wallpaper holder stores the viewer class, section and item index at bind time, so a tap
 * opens the pager at that item. For animated categories of non-premium users, KeyManager decides
 * which lock icon is shown. The context must be an Activity, because view creation and the open
 * transition both cast it.
 */
package com.qualano.alessio.topwallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.background.haloinc.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.qualano.alessio.topwallpapers.model.Category;
import com.qualano.alessio.topwallpapers.model.WallpaperItem;
import com.qualano.alessio.topwallpapers.urls.FileUtils;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

public class MixedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Checked on each animated wallpaper bind to choose which lock icon is visible.
     */
    private final KeyManager keyManager;
    private Category wallpapers;
    private Context context;

    public MixedAdapter(Category wallpapers, Context context, KeyManager keyManager) {
        this.wallpapers = wallpapers;
        this.context = context;
        this.keyManager = keyManager;
    }

    /**
     * Reorders the category's items and redraws everything, since any position may now hold a
     * different item.
     */
    public void refresh() {
        wallpapers.shuffleOrder();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count comes from Category and must cover both wallpaper and ad positions, because
        // both view types are bound over this range.
        return wallpapers.getDisplayCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks wallpaper slots and type 1 marks ad slots; onCreateViewHolder and
        // onBindViewHolder branch on these same two values.
        if (Category.isWallpaperPosition(position))
            return 0;
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int absolutePosition) {

        int type = getItemViewType(absolutePosition);

        if (type != 1) {

            // Converts the list position to the item index that the category lookups and the tap
            // extras use.
            int relativePosition = Category.adjustPosition(absolutePosition);
            ImageViewHolder iHolder = (ImageViewHolder) holder;
            iHolder.getThumbnail().setPadding(1, 1, 1, 1);
            WallpaperItem wallpaper = wallpapers.getItem(relativePosition);

            Class<?> targetClass;
            // Animated categories open the gif pager and others open the image pager. The class is
            // stored on the holder because its click listener is created once per holder and reads
            // it at tap time.
            if (wallpapers.isGif()) targetClass = DisplayGifPagerActivity.class;
            else targetClass = DisplayImagePagerActivity.class;
            iHolder.setTargetClass(targetClass);

            // The section comes from the category and the position is the item index, and these
            // become the extras sent when the item is tapped.
            iHolder.setSectionAndPosition(wallpapers.getPosition(), relativePosition);

            String mediaUrl;
            mediaUrl = WallpaperUtils.getImgurLargeUrl(wallpapers.getItemName(relativePosition));

            // Lock icons are set only for animated categories when the user is not premium;
            // otherwise the icons keep whatever visibility the layout or an earlier bind left
            // them.
            if (!FileUtils.isPremium() && wallpapers.isGif()) {


                // KeyManager's answer decides which of the holder's two icons is visible.
                if (keyManager.isUnlocked(wallpaper)) {
                    iHolder.showUnlocked();
                }
                else {
                    iHolder.showLocked();
                }
            }


            Glide.with(context).load(mediaUrl).into(iHolder.thumbnail);



        }
        else {
            // Ads are looked up by absolute position, unlike wallpapers. A missing ad makes the
            // slot INVISIBLE, so it still takes up its space in the list.
            com.google.android.gms.ads.formats.UnifiedNativeAd currentAd = wallpapers.getNativeAd(absolutePosition);
            if (currentAd != null) {
                holder.itemView.setVisibility(View.VISIBLE);
                WallpaperUtils.populateNativeAdView(currentAd, ((AdViewHolder) holder).getAdView());
            }
            else holder.itemView.setVisibility(View.INVISIBLE);


        }


    }

    /**
     * Wraps a native ad layout and registers its headline, body, action, icon, price, rating,
     * store and advertiser views once, so a bind only has to fill them.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView adView;

        AdViewHolder(View view) {
            super(view);
            adView = view.findViewById(com.background.haloinc.R.id.ad_view);

            MediaView mediaView = adView.findViewById(com.background.haloinc.R.id.ad_media);
            // FIT_CENTER keeps the whole ad media visible inside its frame.
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);

            adView.setMediaView(mediaView);

            // Register the view used for each individual asset.
            adView.setHeadlineView(adView.findViewById(com.background.haloinc.R.id.ad_headline));
            adView.setBodyView(adView.findViewById(com.background.haloinc.R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(com.background.haloinc.R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(com.background.haloinc.R.id.ad_icon));
            adView.setPriceView(adView.findViewById(com.background.haloinc.R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(com.background.haloinc.R.id.ad_stars));
            adView.setStoreView(adView.findViewById(com.background.haloinc.R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(com.background.haloinc.R.id.ad_advertiser));
        }

        public UnifiedNativeAdView getAdView() {
            return adView;
        }
    }



    static class ImageViewHolder extends RecyclerView.ViewHolder {
        private final View unlockIcon;
        private final ImageView lockIcon;
        /**
         * Set at bind time and read by the click listener, so a bind must happen before a tap.
         */
        private Class targetClass;
        private int position;
        private final Context context;
        private int section;
        private final ImageView thumbnail;

        public ImageViewHolder(View itemView, final Context context) {
            super(itemView);
            this.context = context;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWallpaper();
                }

                // Only the section and the item index are passed, not the wallpaper itself.
                private void openWallpaper() {
                    Intent i = new Intent(context, targetClass);


                    i.putExtra("com.qualano.alessio.blackwalls.SECTION", section);
                    i.putExtra("com.qualano.alessio.blackwalls.POSITION", position);

                    context.startActivity(i);

                    ((Activity) context).overridePendingTransition(com.background.haloinc.R.anim.slide_bottom_in, com.background.haloinc.R.anim.nothing);
                }
            });

            thumbnail = itemView.findViewById(com.background.haloinc.R.id.imageView);
            lockIcon = itemView.findViewById(com.background.haloinc.R.id.lock);
            unlockIcon = itemView.findViewById(com.background.haloinc.R.id.unlock_image);
        }

        public void setTargetClass(Class targetClass) {
            this.targetClass = targetClass;
        }

        public void setSectionAndPosition(int section, int position) {
            this.section = section;
            this.position = position;
        }

        public ImageView getThumbnail() {
            return thumbnail;
        }

        /**
         * The two methods leave opposite icons visible. showLocked hides the lock image with
         * INVISIBLE, which keeps its space, while showUnlocked hides the unlock image with GONE,
         * which removes its space.
         */
        public void showLocked() {
            lockIcon.setVisibility(View.INVISIBLE);
            unlockIcon.setVisibility(View.VISIBLE);

        }

        public void showUnlocked() {
            lockIcon.setVisibility(View.VISIBLE);
            unlockIcon.setVisibility(View.GONE);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // Any type other than 1 gets a wallpaper holder, which matches the type != 1 check in
        // onBindViewHolder.
        if (viewType != 1) { // wallpaper viewholder

            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.item_wallpaper, parent, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Each wallpaper row gets the fixed preview height, while ad rows keep the height set
            // in their layout.
            params.height = WallpaperUtils.getPreviewHeight((Activity)context);


            holder = new ImageViewHolder(v, context);
        }
        else { // ads view holder

            // The ad layout is inflated with the parent's context, whereas wallpaper rows use the
            // adapter's context.
            View unifiedNativeLayoutView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.item_native_ad,
                    parent, false);
            holder = new AdViewHolder(unifiedNativeLayoutView);

        }
        return holder;
    }
}
