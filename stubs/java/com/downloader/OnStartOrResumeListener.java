// Replacement for PRDownloader (not served): only the members the app calls. It really downloads
// the URL into dir/fileName off the main thread and reports to the listeners on the main thread.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
