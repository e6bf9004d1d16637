/*
 * A button whose enabled state also sets its colours: white text on colorPrimaryDark when enabled,
 * gray01 text on gray04 when disabled.
 */
package net.r401.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import net.r401.makimaru3.R;

public class TextButton extends androidx.appcompat.widget.AppCompatButton {

    public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setEnabled(boolean enable) {
        // Colours are resolved on each call through ContextCompat, and setBackgroundColor replaces
        // any background drawable with a plain colour.
        if (enable) {
            super.setEnabled(true);
            setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        } else {
            super.setEnabled(false);
            setTextColor(ContextCompat.getColor(getContext(), R.color.gray01));
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray04));
        }
    }
}
