/*
 * Product list screen logged as "CareProducts" that gives the Product base class a filter-products
 * URL with category "p".
 */
package com.pelnodor.HalalFinder.ui;

import android.os.Bundle;

import com.pelnodor.HalalFinder.util.Utils;

import java.util.Locale;

public class CareProducts extends Product {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackScreens(this, "CareProducts");
    }

    @Override
    protected String getUrl(String query) {
        // Locale.US keeps limit and pageNo in ASCII digits whatever the device locale is.
        return Utils.formatURL(String.format(Locale.US,
                "http://api.example/android/filter/products/?q=%s&limit=%d&page_no=%d&cat=%s"
                , query, limit, pageNo, "p"), this);
    }
}
