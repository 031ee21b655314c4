package com.meizu.syncsdk.api;

import com.meizu.syncsdk.bean.SyncItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the app supply item values and file contents. SyncManager uses its NullCallback when none
 * is given.
 */
public interface FileCallback {

    String getItemValue(String uuid, SyncItem item);

    String getValue(String uuid, String path);

    // write stream data to file
    void writeStream(String uuid, String path, InputStream stream) throws IOException;

    // get the file from path
    File getFile(String uuid, String path) throws IOException;

}
