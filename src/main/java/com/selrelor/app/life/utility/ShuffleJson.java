/*
 * Shuffles a JSONArray in place and returns that same array.
 */
package com.selrelor.app.life.utility;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class ShuffleJson {
    public static JSONArray shuffleJsonArray (JSONArray array) throws JSONException {
        // Implementing Fisher–Yates shuffle
        Random rnd = new Random();
        for (int i = array.length() - 1; i >= 0; i--)
        {
            // j lies in 0..i, so position i gets a random pick from the not-yet-fixed part; at i=0
            // the element swaps with itself.
            int j = rnd.nextInt(i + 1);
            // Simple swap
            Object object = array.get(j);
            array.put(j, array.get(i));
            array.put(i, object);
        }
        return array;
    }
}
