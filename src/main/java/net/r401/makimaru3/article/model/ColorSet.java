/*
 * Each constant stores a key of the form "color_<text>__<background>" holding two hex codes; for
 * example GRAY yields color codes "333333__f3f3f3", text "333333" and background "f3f3f3". fromRgb
 * maps a stored key back to its constant and falls back to WHITE for an unknown or null value.
 */
package net.r401.makimaru3.article.model;

import android.content.Context;

import net.r401.android.common.Util;

public enum ColorSet {
    WHITE("color_333333__fefefe"), GRAY("color_333333__f3f3f3"), SEPIA("color_333333__fbf0d9"),
    BLACK1("color_efefef__232323"), BLACK2("color_efefef__000000");
    private final String rgb;

    private ColorSet(String rgb) {
        this.rgb = rgb;
    }

    public static ColorSet fromRgb(String value) {
        for (ColorSet color : values()) {
            if (color.getRgb().equals(value)) {
                return color;
            }
        }
        return WHITE;
    }

    public String getBackgroundColor() {
        return this.getColorCodes().replaceAll(".*__", "");
    }

    /**
     * The whole key, prefix included, is used as the resource name for the lookup.
     */
    public String resolveColor(Context context) {
        return Util.getStringByName(rgb, context);
    }

    public String getColorCodes() {
        return rgb.replace("color_", "");
    }

    public String getRgb() {
        return rgb;
    }

    public String getTextColor() {
        return this.getColorCodes().replaceAll("__.*", "");
    }
}
