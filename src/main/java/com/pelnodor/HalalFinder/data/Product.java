/*
 * A product read from JSON, with status, name, brand, details and category, plus optional numeric
 * qp, id and pid. The JSON key "id" fills QueryId, while "pid" fills id. update does nothing, and
 * total is set only through setTotal.
 */
package com.pelnodor.HalalFinder.data;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Product implements BaseAdapterItem {
    public int id;
    public String name;
    public String details;
    public String category;
    public String brand;
    public String status;
    public int Qp;
    public int total;
    public int QueryId;

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getQueryId() {
        return this.QueryId;
    }

    @Override
    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public void update(BaseAdapterItem bobj) {

    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public void populateObject(JSONObject jobj) throws JSONException, UnsupportedEncodingException {
        // status, name, brand, details and category are required, because getString throws
        // JSONException when a key is absent.
        this.status = jobj.getString("status");
        if (jobj.has("qp"))
            this.Qp = Integer.parseInt(jobj.getString("qp"));
        this.name = jobj.getString("name");
        this.brand = jobj.getString("brand");
        if (jobj.has("id"))
            this.QueryId = Integer.parseInt(jobj.getString("id"));
        this.details = jobj.getString("details");
        this.category = jobj.getString("category");
        if (jobj.has("pid"))
            this.id = Integer.parseInt(jobj.getString("pid"));
    }

    public String getBrand() {
        return this.brand;
    }

    @Override
    public String getCategory() {
        return this.category;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String getStatus() {
        return this.status;
    }

    public int getQp() {
        return this.Qp;
    }

    @Override
    public String getDetails() {
        return details;
    }
}
