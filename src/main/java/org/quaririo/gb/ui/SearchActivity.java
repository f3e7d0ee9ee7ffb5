/*
 * Hosts the search screen under a toolbar whose Up button goes back through ShelfUtils.navigateUp.
 * onStart and onStop only call through to the superclass.
 */
package org.quaririo.gb.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.quaririo.gb.R;
import org.quaririo.gb.util.ShelfUtils;

public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The layout's toolbar is installed as the action bar, so getSupportActionBar below
        // returns it rather than null.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Shows the Up arrow; onOptionsItemSelected handles its android.R.id.home clicks.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Up is handled by ShelfUtils.navigateUp and reported as consumed. Every other item
            // goes to super.
            case android.R.id.home:
                ShelfUtils.navigateUp(this);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
