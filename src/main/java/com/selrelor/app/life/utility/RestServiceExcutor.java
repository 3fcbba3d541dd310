/*
 * Fetches a feed through RestClient and turns the "data" array of the reply into HindiStatus
 * objects. getStatusList returns the live list, which is empty until onPostExecute has run. A
 * parse error stops the loop silently and keeps the statuses added before it.
 */
package com.selrelor.app.life.utility;

import android.os.AsyncTask;
import android.util.Log;

import com.selrelor.app.life.model.HindiStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches on a background thread, then parses on the main thread into statusList.
 */
public class RestServiceExcutor extends AsyncTask<String, Void, String> {

    /**
     * Filled only by parseStatuses and never cleared, so calling it again appends.
     */
    private final List<HindiStatus> statusList = new ArrayList<>();

    protected String fetchFeed(String... urls) {
        Log.e("doBackground", "-----");
        return new RestClient().readFeed(urls[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        parseStatuses(result);
    }

    protected void parseStatuses(String result) {
        try {
            Log.e("result", result);
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                statusList.add(new HindiStatus(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchFeed(params);
    }

    public List<HindiStatus> getStatusList() {
        return statusList;
    }
}
