/*
 * Mutable serializable bean for one comment: its text, its owner, the postCommentId that ties it
 * to an article, and its creation date. Every field stays null until its setter runs, and no
 * setter checks its argument.
 */
package com.altavik.acgdaily.model;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable {
    private String objectId;
    private String comment;
    private String owner;
    /**
     * Holds the objectId of the article the comment belongs to, under the same key name that
     * CommentTest stores on the server.
     */
    private String postCommentId;
    private Date created;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPostCommentId() {
        return postCommentId;
    }

    public void setPostCommentId(String postCommentId) {
        this.postCommentId = postCommentId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
