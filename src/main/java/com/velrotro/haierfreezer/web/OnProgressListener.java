/*
 * Receives upload and download progress as a count against a total.
 */
package com.velrotro.haierfreezer.web;

public interface OnProgressListener {

    public void onUpload(long count, long total);
    
    public void onDownload(long count, long total);
}
