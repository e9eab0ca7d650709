/*
 * Builds the About screen on the shared drawer layout. Once the drawer is prepared, it adds one
 * padded text view, with the app name and a short description, to the content frame.
 */
package com.pelnodor.HalalFinder.ui;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnodor.HalalFinder.AppData;
import com.pelnodor.HalalFinder.R;
import com.pelnodor.HalalFinder.util.Utils;

/**
 * - About screen, reached from the drawer.
 */
public class About extends Drawer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackScreens(this, "About");
        // The layout is set first so that the content_frame lookup at the end of this method finds
        // the frame.
        setContentView(R.layout.activity_main);
        prepareDrawerLayout();
        setTitle("About");

        TextView about = new TextView(this);
        // This turns 16 dp into pixels; at density 2.0 that gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        about.setPadding(padding, padding, padding, padding);
        about.setTypeface(AppData.OpenSansR_typeface(this));
        about.setText(getString(R.string.app_name)
                + "\n\nScan or type a product's barcode to learn whether it is halal, browse products"
                + " by category, restaurants and local stores, comment on products and suggest"
                + " the ones that are missing.");
        ((FrameLayout) findViewById(R.id.content_frame)).addView(about);
    }
}
