// Stand-in for the miLibris reader SDK's Foundation (com.milibris.foundation): makes the context the SDK's services share.
package com.milibris.foundation;

import android.content.Context;

public final class Foundation {

    private Foundation() {
    }

    public static FoundationContext createContext(Context context) {
        return new FoundationContext(context.getApplicationContext());
    }
}
