/*
 * Shared contract for items shown in lists. populateObject fills an item from a JSONObject, total
 * can be read and set, and update takes another item. Implementations return null or 0 for fields
 * they do not have.
 */
package com.pelnodor.HalalFinder.data;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public interface BaseAdapterItem {

    public String getName();

    public String getDetails();

    public String getCategory();

    public int getId();

    public int getQp();

    public int getQueryId();

    public String getStatus();

    public int getTotal();

    public void setTotal(int total);

    public void update(BaseAdapterItem bobj);

    public void populateObject(JSONObject jobj) throws JSONException, UnsupportedEncodingException;
}
