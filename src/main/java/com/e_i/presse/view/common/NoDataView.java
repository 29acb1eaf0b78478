/*
 * A centred text view that shows the default no-data string unless the layout already gave it
 * text; the check runs after super has applied the XML attributes.
 */
package com.e_i.presse.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.e_i.presse.R;

/**
 * The message shown when a screen has nothing to display.
 */
public class NoDataView extends AppCompatTextView {
    public NoDataView(Context context) {
        this(context, null);
    }

    public NoDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        if (getText().length() == 0) {
            setText(R.string.common_message_nodata);
        }
    }
}
