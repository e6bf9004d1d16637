/*
 * Source sites, each with an int code and a keyword. The keyword feeds getLabel through
 * Util.getStringByName, and fromNum turns a code back into a constant.
 */
package net.r401.makimaru3.data.model;

import android.content.Context;

import net.r401.android.common.Util;

/**
 * サイトタイプ
 */
public enum SiteType {
	NULL(0),
	NAROU(1),
	HAMELN(2),
	MOONLIGHT(3),
	NOCTURNE(4),
	MIDNIGHT(5),
	PIXIV(6),
	KAKUYOMU(7),
	ARCADIA(8),
	ALPHAPOLIS(9),
	AKATSUKI(10),
	AOZORA(11),
	/**
	 * Code 63 leaves a gap after 11, so codes 12 to 62 decode to NULL.
	 */
	APP(63),
	;

	private final int num;
	SiteType(final int num) {
		this.num = num;
	}

	/**
	 * NULL has no case and falls through to "empty", the same keyword SeriesType uses for its
	 * NULL.
	 */
	public static String keywordOf(SiteType siteType) {
		switch (siteType) {
			case NAROU:
				return "narou";
			case HAMELN:
				return "hameln";
			case MOONLIGHT:
				return "moonlight";
			case NOCTURNE:
				return "nocturne";
			case MIDNIGHT:
				return "midnight";
			case APP:
				return "app";

			case KAKUYOMU:
				return "kakuyomu";

			case PIXIV:
				return "pixiv";

			case ARCADIA:
				return "arcadia";

			case ALPHAPOLIS:
				return "alphapolis";

			case AKATSUKI:
				return "akatsuki";

			case AOZORA:
				return "aozora";
		}
		return "empty";
	}

	/**
	 * Linear scan of values(); the first constant whose code matches wins.
	 */
	public static SiteType fromNum(int num) {
		for (SiteType e : values()) {
			if (e.getNum() == num) {
				return e;
			}
		}
		return NULL;
	}

	public String getKeyword() {
		return keywordOf(this);
	}

	public String getLabel(Context context) {
		return Util.getStringByName(getKeyword(), context);
	}

	public int getNum() {
		return this.num;
	}
}
