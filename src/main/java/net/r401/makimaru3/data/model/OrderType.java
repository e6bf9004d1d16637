/*
 * Enumerates every sort order the app offers, each tied to a string key of the form group__value.
 * The key drives three things: fromKey turns a stored key back into a constant, getShortKey yields
 * the part after the last double underscore, and getLabel passes the whole key to
 * Util.getStringByName. Keys must stay unique, because fromKey returns the first match in
 * declaration order.
 */
package net.r401.makimaru3.data.model;

import android.content.Context;

import net.r401.android.common.Util;

public enum OrderType {
    // General
	NORMAL("order__normal"),
	REVERSE("order__reverse"),

    // Mark
	NAME_ASC("mark__name_asc"),
	NAME_DESC("mark__name_desc"),
	DATE_ASC("mark__date_asc"),
	DATE_DESC("mark__date_desc"),
	PDATE_ASC("mark__published_date_asc"),
	PDATE_DESC("mark__published_date_desc"),

	// NAROU API
	NAROU_API_NEW("narou_api__"),
	NAROU_API_FAVNOVELCNT("narou_api__favnovelcnt"),
	NAROU_API_REVIEWCNT("narou_api__reviewcnt"),
	NAROU_API_HYOKA("narou_api__hyoka"),
	NAROU_API_IMPRESSION("narou_api__impressioncnt"),
	NAROU_API_HYOKACNT("narou_api__hyokacnt"),
	NAROU_API_WEEKLY("narou_api__weekly"),
	NAROU_API_LENGTHDESC("narou_api__lengthdesc"),

	// NAROU Author
	NAROU_AUTHOR_NEW("narou_author__new"),
	NAROU_AUTHOR_NOVELCNT("narou_author__novelcnt"),
	NAROU_AUTHOR_REVIEWCNT("narou_author__reviewcnt"),
	NAROU_AUTHOR_NOVELLENGTH("narou_author__novellength"),
	NAROU_AUTHOR_SUMGLOBALPOINT("narou_author__sumglobalpoint"),

	// HAMELN
	HAMELN_SEARCH_0("hameln_search__0"),
	HAMELN_SEARCH_1("hameln_search__1"),
	HAMELN_SEARCH_2("hameln_search__2"),
	HAMELN_SEARCH_3("hameln_search__3"),
	HAMELN_SEARCH_4("hameln_search__4"),
	HAMELN_SEARCH_5("hameln_search__5"),
	HAMELN_SEARCH_6("hameln_search__6"),
	HAMELN_SEARCH_7("hameln_search__7"),
	HAMELN_SEARCH_8("hameln_search__8"),
	HAMELN_SEARCH_9("hameln_search__9"),
	HAMELN_SEARCH_10("hameln_search__10"),
	HAMELN_SEARCH_11("hameln_search__11"),
	HAMELN_SEARCH_12("hameln_search__12"),
	HAMELN_SEARCH_13("hameln_search__13"),
	HAMELN_SEARCH_14("hameln_search__14"),
	HAMELN_SEARCH_15("hameln_search__15"),
	HAMELN_SEARCH_16("hameln_search__16"),
	HAMELN_SEARCH_17("hameln_search__17"),
	HAMELN_SEARCH_18("hameln_search__18"),
	HAMELN_SEARCH_19("hameln_search__19"),
	HAMELN_SEARCH_20("hameln_search__20"),
	HAMELN_SEARCH_21("hameln_search__21"),
	HAMELN_SEARCH_22("hameln_search__22"),
	HAMELN_SEARCH_23("hameln_search__23"),
	HAMELN_SEARCH_24("hameln_search__24"),
	HAMELN_SEARCH_25("hameln_search__25"),
	HAMELN_SEARCH_26("hameln_search__26"),
	HAMELN_SEARCH_27("hameln_search__27"),
	HAMELN_SEARCH_28("hameln_search__28"),
	HAMELN_SEARCH_29("hameln_search__29"),
	HAMELN_SEARCH_30("hameln_search__30"),
	HAMELN_SEARCH_31("hameln_search__31"),
	HAMELN_SEARCH_32("hameln_search__32"),
	HAMELN_SEARCH_33("hameln_search__33"),

	// KAKUYOMU
	KAKUYOMU_ORDER_POPULAR("kakuyomu_order__popular"),
	KAKUYOMU_ORDER_PUBLISHED_AT("kakuyomu_order__published_at"),
	KAKUYOMU_ORDER_UPDATE("kakuyomu_order__last_episode_published_at"),
	KAKUYOMU_SEARCH_0("kakuyomu_total_review_point_range__0"),
	KAKUYOMU_SEARCH_9("kakuyomu_total_review_point_range__M9"),
	KAKUYOMU_SEARCH_10("kakuyomu_total_review_point_range__10M"),
	KAKUYOMU_SEARCH_100("kakuyomu_total_review_point_range__100M"),
	KAKUYOMU_SEARCH_500("kakuyomu_total_review_point_range__500M"),

	// ALPHAPOLIS
	ALPHAPOLIS_ORDER_UPDATE("alphapolis_order__episode_recent"),
	ALPHAPOLIS_ORDER_NEW("alphapolis_order__recent"),
	ALPHAPOLIS_ORDER_24H("alphapolis_order__24hpt"),
	ALPHAPOLIS_ORDER_WEEKLY("alphapolis_order__weekly"),
	ALPHAPOLIS_ORDER_MONTHLY("alphapolis_order__monthly"),
	ALPHAPOLIS_ORDER_YEARLY("alphapolis_order__yearly"),
	ALPHAPOLIS_ORDER_TOTAL("alphapolis_order__total"),
	ALPHAPOLIS_ORDER_FAVARITES("alphapolis_order__favorite"),

	// AKATSUKI
	AKATSUKI_ORDER_NEW("akatsuki_order__0"),
	AKATSUKI_ORDER_PV("akatsuki_order__5"),
	AKATSUKI_ORDER_FAVARITES("akatsuki_order__15"),
	AKATSUKI_ORDER_REVEIW("akatsuki_order__19"),
	AKATSUKI_ORDER_REVEIWER("akatsuki_order__3"),
	AKATSUKI_ORDER_TOTAL("akatsuki_order__1"),

	// AOZORA
	AOZORA_NAME_ASC("aozora__name_asc"),
	AOZORA_NAME_DESC("aozora__name_desc"),
	AOZORA_DATE_ASC("aozora__date_asc"),
	AOZORA_DATE_DESC("aozora__date_desc"),

	/**
	 * Its key is the empty string, so fromKey("") returns NULL rather than the NORMAL fallback.
	 */
	NULL("");

	/**
	 * Full key including the group prefix; set once in the constructor and never reassigned.
	 */
	private final String key;

	OrderType(final String key) {
		this.key = key;
	}

	/**
	 * Scans values() in declaration order and tests e.key.equals(key), so a null argument matches
	 * nothing and needs no separate check.
	 */
	public static OrderType fromKey(String key) {
		for (OrderType e : values()) {
			if (e.key.equals(key)) {
				return e;
			}
		}
		// Any key that matches no constant, such as an unknown stored value or null, maps to
		// NORMAL.
		return NORMAL;
	}


	/**
	 * The greedy .* consumes everything up to the last double underscore: "mark__name_asc" gives
	 * "name_asc", "kakuyomu_total_review_point_range__M9" gives "M9", and a key without the
	 * separator, like NULL's, comes back unchanged.
	 */
	public String getShortKey() {
		return key.replaceAll(".*__", "");
	}

	/**
	 * Uses the full key, not the short key, so groups that share a suffix still get distinct
	 * labels.
	 */
	public String getLabel(Context context) {
		return Util.getStringByName(key, context);
	}

	public String getKey() {
		return key;
	}
}
