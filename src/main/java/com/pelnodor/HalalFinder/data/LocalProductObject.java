/*
 * A locally listed product with name, type, status and store names, read from JSON by
 * populateObject. getStore joins the store names into one comma-separated string. The id-like
 * accessors return 0, the other missing fields return null, and update does nothing.
 */
package com.pelnodor.HalalFinder.data;

import com.pelnodor.HalalFinder.util.JSONHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalProductObject implements BaseAdapterItem {
    public String name;
    public String type;
    public String[] store;
    public String status;
    /**
     * The total is set through setTotal; populateObject never fills it.
     */
    public int total;

    @Override
    public String getName() {
        return this.name;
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
        return 0;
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
        return total;
    }

    @Override
    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public void update(BaseAdapterItem bobj) {

    }

    @Override
    public void populateObject(JSONObject jobj) throws JSONException, UnsupportedEncodingException {
        // getString and getJSONArray throw JSONException when a key is absent, so all four keys
        // are required.
        this.name = jobj.getString("name");
        this.status = jobj.getString("status");
        this.type = jobj.getString("type");
        this.store = JSONHelper.getStringArray(jobj.getJSONArray("store"));
    }

    public String getType() {
        return this.type;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Joins the store names with commas. For example, ["A","B"] gives "A,B" and an empty array
     * gives "".
     */
    public String getStore() {
        StringBuilder string = new StringBuilder();
        for (String st : this.store) {
            st += ",";
            string.append(st);
        }
        // drop the trailing comma, if any
        if (string.length() == 0) {
            return "";
        }
        return string.toString().substring(0, string.toString().length() - 1);
    }
}
