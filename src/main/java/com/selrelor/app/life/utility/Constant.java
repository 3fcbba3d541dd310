/*
 * Shared constants: share text starting with a newline, the package name, and an external-storage
 * folder path fixed at class load.
 */
package com.selrelor.app.life.utility;

import android.os.Environment;

public class Constant {
    public static final String APPLICATION_ID = "\n" + "यही तो है जिंदगी - https://share.example/app";
    public static final String PACKAGE = "com.selrelor.app.life";
    public static String FOLDER_LOCATION = Environment.getExternalStorageDirectory().getAbsolutePath() + "/यही तो है जिंदगी";
}
