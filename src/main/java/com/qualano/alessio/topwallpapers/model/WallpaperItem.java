/*
 * Represents one wallpaper by its path, with an unlocked flag that defaults to true and an
 * optional back link to its Category.
 */
package com.qualano.alessio.topwallpapers.model;

public class WallpaperItem {
    private String path;
    private boolean unlocked;
    private Category category;

    public WallpaperItem(String path) {
        this(path, true);
    }

    public WallpaperItem(String path, boolean unlocked) {
        this.path = path;
        this.unlocked = unlocked;
    }

    public String getPath() {
        return path;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean isAnimated() {
        // A set category decides by its type alone; without one, a path ending in gif or mp4
        // counts as animated.
        if(category == null) {
            return getPath().endsWith("gif") || getPath().endsWith("mp4");
        } else {
            return category.isGif();
        }
    }
}
