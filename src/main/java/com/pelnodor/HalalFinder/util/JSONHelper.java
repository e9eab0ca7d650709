/*
 * Turns a server JSON reply into a list of items and records the reply's metadata in AppData. The
 * reply may be a bare array, or an object whose "data" array holds the items. For an object,
 * "status" and "total" go into AppData.totallocalProductmap and a non-empty "message" goes into
 * AppData.serverString.
 */
package com.pelnodor.HalalFinder.util;

import com.pelnodor.HalalFinder.AppData;
import com.pelnodor.HalalFinder.data.BaseAdapterItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * - Helper class used for converting org.json.JSONArray into ArrayList.
 */
public class JSONHelper {

    public static <T> ArrayList<T> buildProductList(Class<T> targetClass, String stringJSON) throws JSONException {

        ArrayList<T> dataList = new ArrayList<>();
        JSONArray dataListJson = null;
        Object json = new JSONTokener(stringJSON).nextValue();
        // A top-level array carries no metadata fields
        JSONObject jb = json instanceof JSONArray ? new JSONObject() : new JSONObject(stringJSON);
        if (json instanceof JSONObject)
            dataListJson = new JSONObject(stringJSON).getJSONArray("data");
        else if (json instanceof JSONArray)
            dataListJson = new JSONArray(stringJSON);

        // Both keys are needed; for example, status "ok" with total "12" stores ok→12, with the
        // total parsed from the value's string form.
        if (jb.has("total") && jb.has("status"))
            AppData.totallocalProductmap.put(jb.get("status").toString(), Integer.parseInt(jb.get("total").toString()));

        if (jb.has("message") && !(jb.get("message").toString().isEmpty())) {
            AppData.serverString = jb.get("message").toString();
        }

        for (int i = 0; i < dataListJson.length(); i++) {
            T obj = null;

            try {
                // targetClass needs a public no-argument constructor and must extend
                // BaseAdapterItem; an element that fails here is logged and skipped, and the rest
                // are still read.
                obj = targetClass.newInstance();
                JSONObject jsonObj = dataListJson.getJSONObject(i);

                ((BaseAdapterItem) obj).populateObject(jsonObj);
                // Each item also gets the reply's overall total.
                if (jb.has("total")) {
                    ((BaseAdapterItem) obj).setTotal(Integer.parseInt(jb.get("total").toString()));
                }
                dataList.add(obj);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        return dataList;
    }

    public static String[] getStringArray(JSONArray jsonArray) {
        String[] stringArray = null;
        // Returns null for a null array; otherwise each element becomes its optString form.
        if (jsonArray != null) {
            int length = jsonArray.length();
            stringArray = new String[length];
            for (int i = 0; i < length; i++) {
                stringArray[i] = jsonArray.optString(i);
            }

        }
        return stringArray;
    }

}
