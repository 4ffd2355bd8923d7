/*
 * A button with a single constructor that takes only a context.
 */
package com.evdarix.mlks.core.ui.form;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

/**
 * The kiosk's main action button.
 */
public class KSButtonPrimary extends AppCompatButton {

    /**
     * With no (Context, AttributeSet) constructor, LayoutInflater cannot build this button from an
     * XML layout.
     */
    public KSButtonPrimary(@NonNull Context context) {
        super(context);
    }
}
