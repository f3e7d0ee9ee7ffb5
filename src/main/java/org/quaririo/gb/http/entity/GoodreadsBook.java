package org.quaririo.gb.http.entity;

import java.util.List;

/**
 * Gson binds the reviews answer for one book; the JSON key is "reviews".
 */
public class GoodreadsBook {
    private List<Review> reviews;

    public List<Review> getReviews() {
        return reviews;
    }
}
