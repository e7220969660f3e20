/*
 * Immutable serializable holder for a saved article's objectId, title, image URL and news URL. The
 * constructor sets all four once, and the class exposes them only through getters.
 */
package com.altavik.acgdaily.model;

import java.io.Serializable;

public class DatabaseNews implements Serializable {
    private String objectId;
    private String title;
    private String imageUrl;
    private String newsUrl;

    /**
     * Stores the arguments as given, with no null checks.
     */
    public DatabaseNews(String objectId, String title, String imageUrl, String newsUrl) {
        this.objectId = objectId;
        this.title = title;
        this.imageUrl = imageUrl;
        this.newsUrl = newsUrl;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNewsUrl() {
        return newsUrl;
    }
}
