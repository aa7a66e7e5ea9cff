/*
 * Shows a list of categories as a RecyclerView of thumbnail tiles, each bound to its Category and
 * list position. A tap does one of three things, depending on the bound category. It opens a video
 * picker whose result returns to the hosting activity under request code 422, opens the store
 * page, or starts GalleryActivity with the tile's position as the category index. The adapter
 * keeps its own copy of the list, which setItems replaces in place. The context must be an
 * AppCompatActivity, because each holder casts it.
 */
package com.qualano.alessio.topwallpapers;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.background.haloinc.R;
import com.qualano.alessio.topwallpapers.model.Category;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

import java.util.ArrayList;
import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder>{

    private List<Category> items;
    private final Context context;

    public WallpaperAdapter(Context context, List<Category> items) {
        this.context = context;
        // Copies the list, so later changes to the caller's list reach the adapter only through
        // setItems.
        this.items = new ArrayList<>(items);
    }

    @Override
    public void onBindViewHolder(WallpaperViewHolder holder, int position) {

        Category item = items.get(position);

        String mediaUrl;
        // Only the lowercase ".gif" suffix selects getImgurUrl; a name ending in ".GIF", or any
        // other name, goes through the large-image helper.
        if (item.getIconUrl().endsWith(".gif"))
            mediaUrl = WallpaperUtils.getImgurUrl(item.getIconUrl());
        else mediaUrl = WallpaperUtils.getImgurLargeUrl(item.getIconUrl());
        holder.loadThumbnail(mediaUrl);
        // Position and item are stored on the holder because its click listener, created once,
        // reads them at tap time.
        holder.setPosition(position);
        holder.setItem(item);

    }

    public void setItems(List<Category> sections) {
        items.clear();
        items.addAll(sections);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.item_category, parent, false);

        return new WallpaperViewHolder(v, context);
    }

    public static class WallpaperViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final AppCompatActivity activity;
        private int position;
        private Category item;
        public WallpaperViewHolder(View itemView, Context context) {
            super(itemView);
            this.thumbnail = itemView.findViewById(com.background.haloinc.R.id.imageView);

            this.activity = (AppCompatActivity) context;


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (item.isYourVideos()) {
                        launchVideoPicker();
                    }
                    else if (item.isRate()){
                        WallpaperUtils.openStorePage(activity);
                    }
                    else openGallery();



                }

                private void openGallery(){

                    Intent i = new Intent(activity, GalleryActivity.class);
                    i.putExtra("com.example.app.CAT_INDEX", position);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);

                }
            });
        }

        /**
         * The chooser's result returns to the activity's onActivityResult under request code 422,
         * which that handler must check for.
         */
        private void launchVideoPicker() {
            Intent videoIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            videoIntent.setType("video/*");

            activity.startActivityForResult(
                    Intent.createChooser(videoIntent, "Select Video"),
                    422);
        }

        public void setItem(Category item) {
            this.item = item;
        }

        public void loadThumbnail(String url) {
            Glide.with(activity).load(url).into(this.thumbnail);
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
