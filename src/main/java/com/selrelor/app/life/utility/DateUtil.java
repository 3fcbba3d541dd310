/*
 * Turns a millisecond timestamp string into whole hours elapsed, as text.
 */
package com.selrelor.app.life.utility;

import java.util.Calendar;

public class DateUtil {

    public static String getDays(String time) {
        Calendar cal=Calendar.getInstance();
        long currentTime=cal.getTimeInMillis();

        long oldTime=Long.valueOf(time);
        // Integer division truncates: 150 minutes ago gives 2, and under an hour gives 0, which is
        // reported as 1.
        long computedTime=(currentTime-oldTime)/1000/60/60;

        if(computedTime==0){
            computedTime=1;
        }
        return computedTime+"";
    }
}
