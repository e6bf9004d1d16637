package net.r401.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.core.widget.TextViewCompat;

import net.r401.makimaru3.R;

/**
 * A flat button with an icon above its word (the layout's drawableTop and text). Like PanelButton,
 * the icon and the word are iconColor when enabled and disableColor when disabled.
 */
public class ImageButton extends androidx.appcompat.widget.AppCompatButton {
    private int iconColor;
    private int disabledColor;

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColor(context);
    }

    public ImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setColor(context);
    }

    private void setColor(final Context context) {
        iconColor = context.getResources().getColor(R.color.iconColor);
        disabledColor = context.getResources().getColor(R.color.disableColor);
        setEnabled(isEnabled());
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        int color = enable ? iconColor : disabledColor;
        setTextColor(color);
        TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(color));
    }
}
