// Stand-in for the Batch SDK's BatchPermissionListener (com.batch.android): the answer to a notification permission request.
package com.batch.android;

public interface BatchPermissionListener {
    void onPermissionRequestFinished(boolean granted);
}
