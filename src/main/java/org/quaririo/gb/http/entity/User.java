package org.quaririo.gb.http.entity;

/**
 * The reviewer, as Gson binds it from a review's "user".
 */
public class User {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
