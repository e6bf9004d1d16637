/*
 * Holds text display settings with defaults such as width 100, margin 20, padding 16, line spacing
 * 1.6, sans-serif and the WHITE colors; setters return the same instance so calls chain.
 */
package net.r401.android.UserAgent.worker;

import net.r401.android.UserAgent.model.ColorSet;

public class Decorator {
    protected Boolean bold = false;
    protected Boolean italic = false;
    protected int width = 100;
    protected int margin = 20;
    protected int padding = 16;
    protected float lineSpacing = 1.6f;
    protected String fontFamily = "sans-serif";
    protected ColorSet colorSet = ColorSet.WHITE;

    public Decorator setWidth(int width) {
        this.width = width;
        return this;
    }

    public Decorator setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        return this;
    }
}
