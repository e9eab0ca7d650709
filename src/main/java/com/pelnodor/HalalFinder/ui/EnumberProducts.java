/*
 * Product list screen logged as "ENumber" that gives the Product base class a filter-products URL
 * with category "e".
 */
package com.pelnodor.HalalFinder.ui;

import android.os.Bundle;

import com.pelnodor.HalalFinder.util.Utils;

import java.util.Locale;

public class EnumberProducts extends Product {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackScreens(this, "ENumber");
    }

    @Override
    protected String getUrl(String query) {
        // The query, the inherited limit and pageNo, and the category are formatted with Locale.US
        // before Utils.formatURL runs.
        return Utils.formatURL(String.format(Locale.US,
                "http://api.example/android/filter/products/?q=%s&limit=%d&page_no=%d&cat=%s"
                , query, limit, pageNo, "e"), this);
    }

}
