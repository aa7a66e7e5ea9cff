/*
 * Shows saved favorite wallpapers in a RecyclerView, reading them from the "Favorites" shared
 * preferences into an array that every bind indexes. The constructor and reloadFavorites fill that
 * array. moveFavorite swaps two stored entries and rereads the array, so positions stay in step
 * with storage. Each view holder keeps the item it was last bound to, so its click handlers toggle
 * that item's unlocked flag through WallpaperUtils or open a full-screen viewer for it. The
 * context must be an Activity, because view creation and the open transition both cast it.
 */
package com.qualano.alessio.topwallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.background.haloinc.R;
import com.qualano.alessio.topwallpapers.model.WallpaperItem;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoriteViewHolder> {


    /**
     * Cached copy of the stored favorites; it may be null, which getItemCount treats as zero
     * items.
     */
    private WallpaperItem[] favorites;

    private final Context context;
    public FavoritesAdapter(Context context) {

        this.context = context;
        // Loads the list during construction so the first layout pass already has items to count
        // and bind.
        reloadFavorites();

    }
    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {

        WallpaperItem favorite = favorites[position];

        // The toggle icon is set from the stored unlocked flag on every bind, because a recycled
        // holder still shows the icon of its previous item.
        if (favorite.isUnlocked()) {
            holder.getToggleIcon().setImageResource(R.drawable.loop_on);
        }
        else {
            holder.getToggleIcon().setImageResource(R.drawable.loop_off);
        }
        // The holder's click handlers act on this item, so it has to be set again on each bind.
        holder.setFavorite(favorite);

        String url = WallpaperUtils.getImgurLargeUrl(favorite.getPath());

        Glide.with(context).load(url).into(holder.thumbnail);

    }

    /**
     * Swaps the stored entries, rereads the array and reports the move to the RecyclerView; the
     * method always returns true.
     */
    public boolean moveFavorite(int fromPosition,
                           int toPosition) {


        SharedPreferences manager = context.getSharedPreferences("Favorites", Context.MODE_PRIVATE);

        // Storage is changed before the array is reread, so the array already holds the new order
        // when notifyItemMoved is sent.
        WallpaperUtils.swapFavorites(manager, fromPosition, toPosition);

        favorites = WallpaperUtils.getFavoriteWallpapers(context.getSharedPreferences("Favorites", Context.MODE_PRIVATE));

        notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    public static class FavoriteViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        private final ImageView thumbnail;
        private final View handle;
        private final ImageView toggleIcon;
        /**
         * Set by setFavorite during binding and read by both click listeners, so a bind must
         * happen before either listener fires.
         */
        private WallpaperItem favorite;

        public FavoriteViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;

            thumbnail = itemView.findViewById(com.background.haloinc.R.id.imageView);

            handle = itemView.findViewById(com.background.haloinc.R.id.handle);
            toggleIcon = itemView.findViewById(com.background.haloinc.R.id.image_enabled_disabled);


            getHandle().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Flips the flag on the in-memory item, persists it by path, then redraws the
                    // icon from the new value so the item, the storage and the screen agree.
                    boolean unlockedStatus = !favorite.isUnlocked();
                    favorite.setUnlocked(unlockedStatus);

                    WallpaperUtils.updateFavorite(context, favorite.getPath(), unlockedStatus);

                    if (favorite.isUnlocked()) {
                        toggleIcon.setImageResource(R.drawable.loop_on);
                    }
                    else {
                        toggleIcon.setImageResource(R.drawable.loop_off);
                    }

                }
            });




            getThumbnail().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem();
                }
                private void openItem() {

                    Class<?> targetClass;
                    // Paths ending in "gif" or "mp4" open the animated viewer and any other path
                    // opens the still-image viewer; for example, "a.mp4" goes to
                    // DisplayGifActivity.
                    if (!favorite.getPath().endsWith("gif") && !favorite.getPath().endsWith("mp4"))
                        targetClass = DisplayImageActivity.class;
                    else targetClass = DisplayGifActivity.class;
                    Intent i = new Intent(context, targetClass);

                    // The viewer receives only the path, under the "EXTRA_IMAGE_ID" key.
                    i.putExtra("EXTRA_IMAGE_ID", favorite.getPath());
                    context.startActivity(i);

                    ((Activity) context).overridePendingTransition(com.background.haloinc.R.anim.slide_bottom_in, com.background.haloinc.R.anim.nothing);
                }

            });


        }

        public void setFavorite(WallpaperItem favorite) {
            this.favorite = favorite;
        }

        public ImageView getToggleIcon() {
            return toggleIcon;
        }

        public View getHandle() {
            return handle;
        }

        public ImageView getThumbnail() {
            return thumbnail;
        }
    }

    @Override
    public int getItemCount() {
        if(favorites == null) return 0;
        return favorites.length;
    }
    /**
     * Rereads every favorite from storage and redraws the whole list; call it after favorites have
     * changed outside this adapter.
     */
    public void reloadFavorites() {

        favorites = WallpaperUtils.getFavoriteWallpapers(context.getSharedPreferences("Favorites", Context.MODE_PRIVATE));
        notifyDataSetChanged();
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.item_favorite, parent, false);

        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Every row gets the same height, computed by WallpaperUtils from the Activity; this cast
        // fails if the adapter was built with a context that is not an Activity.
        params.height = WallpaperUtils.getPreviewHeight((Activity)context);
        return new FavoriteViewHolder(v, context);
    }
}
