/*
 * Base for activities that only name their layout resource; the content view is set once each time
 * the activity is created.
 */
package com.e_i.presse.core.view;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/** Activity showing the layout getActivityLayout() gives, set in onCreate. */
public abstract class ActivityBase extends AppCompatActivity {
    public abstract int getActivityLayout();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs inside super.onCreate of any subclass, so getActivityLayout must not depend on
        // fields that the subclass's own onCreate sets afterwards.
        setContentView(getActivityLayout());
    }
}
