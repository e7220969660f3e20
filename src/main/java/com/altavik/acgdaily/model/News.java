/*
 * Mutable serializable bean for one news row: its id, title, source, image and article URLs, an
 * int view type and a creation date. Object fields are null and viewType is 0 until set, and each
 * setter stores its argument unchanged.
 */
package com.altavik.acgdaily.model;

import java.io.Serializable;
import java.util.Date;

public class News implements Serializable {
    private String objectId;
    private String title;
    private String source;
    private String imageUrl;
    private String newsUrl;
    /**
     * Stays zero until setViewType runs, so a row that was never given a type reads as type 0.
     */
    private int viewType;
    /**
     * Date is mutable, and the getter hands out this same instance, so a caller that changes it
     * changes this bean.
     */
    private Date created;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
