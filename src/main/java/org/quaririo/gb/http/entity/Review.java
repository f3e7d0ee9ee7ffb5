/*
 * Holds one review as Gson builds it from JSON, with plain getters and setters for each field. Two
 * fields take their JSON keys from @SerializedName, and the rest match by field name.
 */
package org.quaririo.gb.http.entity;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

public class Review {

    /**
     * Gson fills this field from the JSON key "id" rather than from the field name, so renaming
     * the field keeps parsing intact but changing the annotation value does not.
     */
    @SerializedName("id")
    private long grId;

    private User user;

    private int rating;

    private int votes;

    private String url;

    private String body;

    /**
     * Read from the snake_case key spoiler_flag; a reply without that key leaves it false.
     */
    @SerializedName("spoiler_flag")
    private boolean spoilerFlag;


    public String getBody() {
        return body;
    }

    public long getGrId() {
        return grId;
    }

    public int getRating() {
        return rating;
    }

    public String getUrl() {
        return url;
    }

    public User getUser() {
        return user;
    }

    public int getVotes() {
        return votes;
    }

    public boolean isSpoilerFlag() {
        return spoilerFlag;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setGrId(long grId) {
        this.grId = grId;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setSpoilerFlag(boolean spoilerFlag) {
        this.spoilerFlag = spoilerFlag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    @Override
    public String toString() {
        // Only the first 20 characters of body are printed, so a 300-character review shows just
        // its opening 20, while a null or shorter body prints unchanged.
        return MoreObjects.toStringHelper(this)
                .add("id", grId)
                .add("user", user)
                .add("rating", rating)
                .add("votes", votes)
                .add("url", url)
                .add("body", body != null && body.length() > 20 ? body.substring(0, 20) : body)
                .add("spoilerFlag", spoilerFlag).toString();
    }
}
