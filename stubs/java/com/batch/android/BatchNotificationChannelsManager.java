// Stand-in for the Batch SDK's BatchNotificationChannelsManager (com.batch.android): the channel Batch posts its notifications on.
package com.batch.android;

public class BatchNotificationChannelsManager {

    String channelIdOverride;

    BatchNotificationChannelsManager() {
    }

    public void setChannelIdOverride(String channelId) {
        channelIdOverride = channelId;
    }
}
