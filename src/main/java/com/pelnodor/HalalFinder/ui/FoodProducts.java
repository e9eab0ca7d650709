/*
 * Food product screen: it logs a "Food" screen view and gives its parent class a search URL with
 * the inherited page size and page number, fixed to category "f".
 */
package com.pelnodor.HalalFinder.ui;

import android.os.Bundle;

import com.pelnodor.HalalFinder.util.Utils;

import java.util.Locale;

public class FoodProducts extends Product{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.trackScreens(this, "Food");
	}

	@Override
	protected String getUrl(String query) {
		return Utils.formatURL(String.format(Locale.US, "http://app-server.example/android/filter/products/?q=%s&limit=%d&page_no=%d&cat=%s", 
				query, limit, pageNo, "f"), this);
	}
}
