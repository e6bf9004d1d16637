/*
 * Stand-in for the i-mobile ads SDK's inline ad view (an ad service, not rebuilt): a plain grey
 * 320x50 dp box marked "AD", where a banner would be.
 */
package jp.co.imobile.sdkads.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class ImobileInlineView extends TextView {
    public ImobileInlineView(Context context) {
        super(context);
        float dp = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (320 * dp), (int) (50 * dp)));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setText("AD");
    }
}
