/*
 * Plain bean filled from the server's category list, with getters and setters only. count is kept
 * as the text received, and iconResourceId points at a drawable bundled with the app.
 */
package com.lorranix.freeringtones.bean;

/**
 * One category of the category list. category is the server's cat_id; unlock tells whether its
 * rewarded video has been watched.
 */
public class CategoryInfo {

    private String name;
    private String category;
    private boolean unlock;
    private String count;
    private String smallImage;
    /**
     * A drawable resource id, or 0 (the int default) when none was set.
     */
    private int iconResourceId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isUnlock() {
        return unlock;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }
}
