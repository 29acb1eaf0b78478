// Stand-in for the Batch SDK's BatchEventDispatcher (com.batch.android): receives the SDK's push events.
package com.batch.android;

public interface BatchEventDispatcher {
    void dispatchEvent(Batch.EventDispatcher.Type type, Batch.EventDispatcher.Payload payload);
}
