// Replacement for PRDownloader (not served): only the members the app calls. It really downloads
// the URL into dir/fileName off the main thread and reports to the listeners on the main thread.
package com.downloader;

public class Error {
    private final Exception cause;

    Error(Exception cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "download error: " + cause;
    }
}
