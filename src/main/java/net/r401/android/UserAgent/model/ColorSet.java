/*
 * Defines four color presets, each holding the style string given to its constructor.
 */
package net.r401.android.UserAgent.model;

public enum ColorSet {
    WHITE("color_333333_1_999999_2_fefefe"),
    GRAY("color_303030_1_999999_2_f3f3f3"),
    SEPIA("color_333333_1_999999_2_fbf0d9"),
    BLACK("color_efefef_1_afafaf_2_232323");

    private final String rgb;

    ColorSet(String s) { rgb = s; }
}
