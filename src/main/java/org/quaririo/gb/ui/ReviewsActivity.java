/*
 * Hosts the reviews screen by inflating its layout; the activity holds no state or logic of its
 * own.
 */
package org.quaririo.gb.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.quaririo.gb.R;

public class ReviewsActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews);
    }
}
