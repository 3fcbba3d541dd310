package com.selrelor.app.life.utility;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Reads a feed with a blocking GET, so it must run off the main thread.
 */
public class RestClient {

    /**
     * Returns the response body with line breaks dropped, or "" when the request fails.
     */
    public String readFeed(String url) {
        StringBuilder result = new StringBuilder();
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
            InputStream inputStream = httpResponse.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null)
                result.append(line);
            inputStream.close();
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            return "";
        }
        return result.toString();
    }
}
