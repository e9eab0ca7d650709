/*
 * A restaurant read from JSON, with only a name and an integer id. populateObject requires both
 * keys. The other accessors return null or 0, and setTotal and update do nothing.
 */
package com.pelnodor.HalalFinder.data;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Restaurant implements BaseAdapterItem {
    public int id;
    public String name;

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDetails() {
        return null;
    }

    @Override
    public String getCategory() {
        return null;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getQp() {
        return 0;
    }

    @Override
    public int getQueryId() {
        return 0;
    }

    @Override
    public int getTotal() {
        // Always returns 0, whatever value is passed to setTotal.
        return 0;
    }

    @Override
    public void setTotal(int total) {

    }

    @Override
    public void update(BaseAdapterItem bobj) {

    }

    @Override
    public void populateObject(JSONObject jobj) throws JSONException, UnsupportedEncodingException {
        this.name = jobj.getString("name");
        // getInt accepts a number or a numeric string, and throws JSONException when the key is
        // missing or the value is not numeric.
        this.id = jobj.getInt("id");
    }
}
