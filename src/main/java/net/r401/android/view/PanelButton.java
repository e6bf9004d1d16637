/*
 * A LinearLayout button that tints its children to show whether it is enabled. Both colours are
 * read from resources at construction, and setEnabled applies one of them to the child tagged
 * "text" and to the one tagged "button".
 */
package net.r401.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.r401.makimaru3.R;

public class PanelButton extends LinearLayout {
    private int iconColor;
    private int disabledColor;

    public PanelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColor(context);
    }

    public PanelButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setColor(context);
    }

    /**
     * Read once with the theme-less getColor, so the values stay fixed for the view's life.
     */
    private void setColor(final Context context) {
        iconColor = (context.getResources().getColor(R.color.iconColor));
        disabledColor = (context.getResources().getColor(R.color.disableColor));
    }

    @Override
    public void setEnabled(boolean enable) {
        // Both tagged children must exist; findViewWithTag returns null otherwise and the calls
        // below throw.
        ImageView imageButton = findViewWithTag("button");
        TextView textLabel = findViewWithTag("text");

        if (enable) {
            super.setEnabled(true);
            imageButton.clearColorFilter();
            textLabel.setTextColor(iconColor);

            imageButton.setColorFilter(iconColor);
        } else {
            super.setEnabled(false);
            textLabel.setTextColor(disabledColor);
            imageButton.setColorFilter(disabledColor);
        }
    }
}
