/*
 * Series states, each with a fixed int code that fromNum decodes and a keyword used for its label;
 * unknown codes decode to NULL, and NULL's keyword is "empty".
 */
package net.r401.makimaru3.data.model;

import android.content.Context;

import net.r401.android.common.Util;

/**
 * シリーズタイプ
 */
public enum SeriesType {
	NULL(0),
	RENSAICHU(1),
	RENSAI(2),
	KANKETU(3),
	TANPEN(4),
	;

	private final int num;
	SeriesType(final int num) {
		this.num = num;
	}

	public static String keywordOf(SeriesType seriesType) {
		switch (seriesType) {
			case RENSAICHU:
				return "rensaichu";
			case RENSAI:
				return "rensai";
			case KANKETU:
				return "kanketu";
			case TANPEN:
				return "tanpen";
		}
		return "empty";
	}

	/**
	 * fromNum(9) finds no matching constant and returns NULL, and so does fromNum(0).
	 */
	public static SeriesType fromNum(int num) {
		for (SeriesType e : values()) {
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
