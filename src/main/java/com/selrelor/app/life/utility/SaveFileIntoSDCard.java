/*
 * Reports whether external storage is mounted with read and write access.
 */
package com.selrelor.app.life.utility;

import android.os.Environment;

public class SaveFileIntoSDCard {

    public boolean isSDCardPresent() {

        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
