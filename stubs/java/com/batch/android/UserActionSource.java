// Stand-in for the Batch SDK's UserActionSource (com.batch.android): what triggered a user action.
package com.batch.android;

public interface UserActionSource {
}
