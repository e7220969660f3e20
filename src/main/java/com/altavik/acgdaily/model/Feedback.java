/*
 * Serializable holder for one feedback entry: the creator's name and the feedback text, each read
 * and written through a plain getter and setter.
 */
package com.altavik.acgdaily.model;

import java.io.Serializable;

public class Feedback implements Serializable {
    private String creator;
    private String feedback;

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
