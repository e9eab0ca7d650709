/*
 * Product list screen logged as "Cosmetic" that gives the Product base class the same
 * filter-products URL with category "c".
 */
package com.pelnodor.HalalFinder.ui;

import android.os.Bundle;

import com.pelnodor.HalalFinder.util.Utils;

import java.util.Locale;

public class CosmeticProducts extends Product {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackScreens(this, "Cosmetic");
    }

    @Override
    protected String getUrl(String query) {
        // The query, the inherited limit and pageNo, and the category fill the placeholders in
        // order before Utils.formatURL runs.
        return Utils.formatURL(String.format(Locale.US,
                "http://api.example/android/filter/products/?q=%s&limit=%d&page_no=%d&cat=%s"
                , query, limit, pageNo, "c"), this);
    }

}
