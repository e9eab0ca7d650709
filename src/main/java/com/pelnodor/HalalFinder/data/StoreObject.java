/*
 * A store read from JSON, with a name and a state that are both required. total is not read from
 * JSON and is only changed through setTotal. getStatus returns null, and the state value is
 * available only through getState. The id-like accessors return 0 and update does nothing.
 */
package com.pelnodor.HalalFinder.data;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreObject implements BaseAdapterItem {
    public String name;
    public int total;
    public String state;

    @Override
    public String getStatus() {
        // Returns null; the state field is not exposed through this interface method.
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
        this.name = jobj.getString("name");
        // Throws JSONException when "state" is absent, which also leaves total unchanged.
        this.state = jobj.getString("state");
    }

    public String getState() {
        return state;
    }
}
