/*
 * Lists the preference keys the app reads or writes, grouped by purpose. Each constant carries its
 * SharedPreferences key string in its name field, which UserConfig uses for every lookup. That
 * string, not the constant identifier, is what addresses stored data, so changing it orphans
 * values already saved under the old key.
 */
package net.r401.makimaru3;

public enum  UserConfigParam {

    // システムで使用するもの
    SP1_INIT_VERSION("sp_init_version"),
    SP1_SITE_VERSION("sp_site_version"),
    SP1_DB_VERSION("db_version"),
    // Site
    SP_SITE_1("sp_site_1"),
    SP_SITE_2("sp_site_2"),
    SP_SITE_3("sp_site_3"),
    SP_SITE_4("sp_site_4"),
    SP_SITE_5("sp_site_5"),
    SP_SITE_20("sp_site_20"),
    SP_SITE_30("sp_site_30"),
    SP_SITE_40("sp_site_40"),
    SP_SITE_50("sp_site_50"),
    SP_SITE_60("sp_site_60"),
    SP_SITE_70("sp_site_70"),
    // Mark
    SP_MARK1_SHOW("sp_mark_show1"),
    SP_MARK1_NAME("sp_mark_name1"),
    SP_MARK2_SHOW("sp_mark_show2"),
    SP_MARK2_NAME("sp_mark_name2"),
    SP_MARK3_SHOW("sp_mark_show3"),
    SP_MARK3_NAME("sp_mark_name3"),
    SP_MARK4_SHOW("sp_mark_show4"),
    SP_MARK4_NAME("sp_mark_name4"),
    SP_MARK5_SHOW("sp_mark_show5"),
    SP_MARK5_NAME("sp_mark_name5"),
    SP_MARK6_SHOW("sp_mark_show6"),
    SP_MARK6_NAME("sp_mark_name6"),
    // 検索系
    SP_INDEX_START_BASE("sp_index_start_base"),
    SP_INDEX_FONT_SIZE("sp_index_font_size"),
    SP_INDEX_ITEM_HEIGHT("sp_index_item_height"),
    // アプリ設定
    SP_USE_VOLUME_BUTTON("sp_volume_button_scroll"),
    SP_VOLUME_BUTTON_SCROLL_LEVEL("sp_volume_button_scroll_level"),
    SP_ROTATE_DISPLAY("sp_rotate_display"),
    SP_SWIPE_BACK("sp_swipe_back"),
    /**
     * Stored as a string: "0" is light, "1" is dark, and anything else follows the system; "10"
     * also makes the activity recreate itself on a system day/night change.
     */
    SP_THEME_INDEX("sp_theme_index"),
    SP_MARK_IMPORT("sp_mark_import"),
    SP_MARK_EXPORT("sp_mark_export"),
    SP_DELETE_HISTORY("sp_delete_history"),
    SP_DELETE_CACHE("sp_delete_cache"),
    SP_DOWNLOAD_PATH_FORMAT("sp_download_path_format"),
    // 表示設定
    SP1_WRITING_DIRECTION("sp_writing_direction"), //縦/横書き
    SP1_FONT_NAME("sp_font_name"),
    SP1_FONT_SIZE("sp_font_size"),
    SP1_LINE_HEIGHT("sp_line_height"),
    SP1_COLOR_SET("sp_color_set"),
    SP1_MARGIN("sp_margin"),
    SP1_BRIGHT_SYSTEM("sp_bright_system"),
    SP1_BRIGHT_VALUE("sp_bright_value"),
    SP1_TEXT_SELECTABLE("sp_text_selectable"),
    // サイト設定
    SP1_INDEX_ORDER_DIRECTORY("sp_index_order_directory"),
    SP1_INDEX_ORDER_MARK0("sp_index_order_mark0"),
    SP1_INDEX_ORDER_MARK1("sp_index_order_mark1"),
    SP1_INDEX_ORDER_MARK2("sp_index_order_mark2"),
    SP1_INDEX_ORDER_MARK3("sp_index_order_mark3"),
    SP1_INDEX_ORDER_MARK4("sp_index_order_mark4"),
    SP1_INDEX_ORDER_MARK5("sp_index_order_mark5"),
    SP1_INDEX_ORDER_MARK6("sp_index_order_mark6"),
    // ユーザー情報
    SP_SESSION_P("sp_p_session"),
    SP_WHITECUBE("sp_p_whitecube"),
    // 起動済
    SP_MARK_WARNING("sp_mark_warning"),
    SP_ALPHAPOLIS_WARNING("sp_alphapolis_warning"),
    // デバッグ
    SP_DEBUG_OUTPUT("sp_debug_output");

    /**
     * A public field, distinct from Enum.name(): for SP1_DB_VERSION it holds "db_version", while
     * name() returns "SP1_DB_VERSION".
     */
    public final String name;

    UserConfigParam(String name) {
        this.name = name;
    }
}
