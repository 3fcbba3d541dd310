/*
 * Returns one of five background drawable ids at random. The static block fills the list once when
 * the class loads, and each call draws uniformly with a fresh Random, so repeats can occur.
 */
package com.selrelor.app.life.utility;

import com.selrelor.app.life.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BackgroundUtility {
    private static final List<Integer> list = new ArrayList<>();

    public static int getBGColor() {
        Random random = new Random();
        return list.get(random.nextInt(list.size()));
    }

    static {
        if (list.size() == 0) {
            list.add(R.drawable.bg_shadow_textview_01);
            list.add(R.drawable.bg_shadow_textview_02);
            list.add(R.drawable.bg_shadow_textview_03);
            list.add(R.drawable.bg_shadow_textview_04);
            list.add(R.drawable.bg_shadow_textview_05);
        }
    }

}
