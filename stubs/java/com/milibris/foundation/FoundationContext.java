// Stand-in for the miLibris reader SDK's FoundationContext (com.milibris.foundation): the application context the SDK works in.
package com.milibris.foundation;

import android.content.Context;

public final class FoundationContext {

    private final Context applicationContext;

    FoundationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
