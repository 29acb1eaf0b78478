// Stand-in for the Batch SDK's UserAction (com.batch.android): an action the app registers under an identifier.
package com.batch.android;

public class UserAction {

    private final String identifier;
    private final UserActionRunnable runnable;

    public UserAction(String identifier, UserActionRunnable runnable) {
        this.identifier = identifier;
        this.runnable = runnable;
    }

    public String getIdentifier() {
        return identifier;
    }

    public UserActionRunnable getRunnable() {
        return runnable;
    }
}
