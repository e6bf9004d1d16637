/*
 * Maps each list type to the sort orders it offers, with the first entry of each list serving as
 * its default. The lists are built once as static fields. ordersFor picks one of them by ListType
 * through a switch, and defaultOrder reads element 0 of that choice. Several list types share one
 * list instance, and callers receive that shared object itself rather than a copy.
 */
package net.r401.makimaru3.data.model;

import java.util.ArrayList;
import java.util.List;

public class Orders {
	/**
	 * Fallback for any list type the switch does not name, so its default is NORMAL.
	 */
	private static List<OrderType> normalOrders = new ArrayList<OrderType>() {{
		add(OrderType.NORMAL);
	}};

	/**
	 * Shared by the series listings and KAKUYOMU_AUTHOR; NORMAL comes first, so it is their
	 * default.
	 */
	private static List<OrderType> normalReverseOrders = new ArrayList<OrderType>() {{
		add(OrderType.NORMAL);
		add(OrderType.REVERSE);
	}};

	/**
	 * Holds the same four constants as directoryOrders but in reverse, so RECENT defaults to
	 * DATE_DESC while directories default to NAME_ASC.
	 */
	private static List<OrderType> recentOrders = new ArrayList<OrderType>() {{
		add(OrderType.DATE_DESC);
		add(OrderType.DATE_ASC);
		add(OrderType.NAME_DESC);
		add(OrderType.NAME_ASC);
	}};

	/**
	 * The only list that includes the published-date orders.
	 */
	private static List<OrderType> markOrders = new ArrayList<OrderType>() {{
		add(OrderType.NAME_ASC);
		add(OrderType.NAME_DESC);
		add(OrderType.DATE_ASC);
		add(OrderType.DATE_DESC);
		add(OrderType.PDATE_ASC);
		add(OrderType.PDATE_DESC);
	}};

	private static List<OrderType> directoryOrders = new ArrayList<OrderType>() {{
		add(OrderType.NAME_ASC);
		add(OrderType.NAME_DESC);
		add(OrderType.DATE_ASC);
		add(OrderType.DATE_DESC);
	}};

	private static List<OrderType> narouNovelOrders = new ArrayList<OrderType>() {{
		add(OrderType.NAROU_API_NEW);
		add(OrderType.NAROU_API_FAVNOVELCNT);
		add(OrderType.NAROU_API_REVIEWCNT);
		add(OrderType.NAROU_API_HYOKA);
		add(OrderType.NAROU_API_IMPRESSION);
		add(OrderType.NAROU_API_HYOKACNT);
		add(OrderType.NAROU_API_WEEKLY);
		add(OrderType.NAROU_API_LENGTHDESC);
	}};

	/**
	 * A subset of narouNovelOrders without NAROU_API_IMPRESSION and NAROU_API_WEEKLY, used for the
	 * NOCTURNE, MOONLIGHT and MIDNIGHT archives.
	 */
	private static List<OrderType> narouNovelShortOrders = new ArrayList<OrderType>() {{
		add(OrderType.NAROU_API_NEW);
		add(OrderType.NAROU_API_FAVNOVELCNT);
		add(OrderType.NAROU_API_REVIEWCNT);
		add(OrderType.NAROU_API_HYOKA);
		add(OrderType.NAROU_API_HYOKACNT);
		add(OrderType.NAROU_API_LENGTHDESC);
	}};

	/**
	 * NAROU_AUTHOR_SUMGLOBALPOINT is listed before NAROU_AUTHOR_NEW, which makes it the default
	 * for NAROU_AUTHORS.
	 */
	private static List<OrderType> narouAuthorOrders = new ArrayList<OrderType>() {{
		add(OrderType.NAROU_AUTHOR_SUMGLOBALPOINT);
		add(OrderType.NAROU_AUTHOR_NEW);
		add(OrderType.NAROU_AUTHOR_REVIEWCNT);
		add(OrderType.NAROU_AUTHOR_NOVELCNT);
		add(OrderType.NAROU_AUTHOR_NOVELLENGTH);
	}};


	/**
	 * Only fourteen of the HAMELN_SEARCH constants appear here, in a non-numeric order;
	 * HAMELN_SEARCH_0 comes first and is therefore the default.
	 */
	private static List<OrderType> hamelnOrders = new ArrayList<OrderType>() {{
		add(OrderType.HAMELN_SEARCH_0);
		add(OrderType.HAMELN_SEARCH_28);
		add(OrderType.HAMELN_SEARCH_6);
		add(OrderType.HAMELN_SEARCH_10);
		add(OrderType.HAMELN_SEARCH_16);
		add(OrderType.HAMELN_SEARCH_18);
		add(OrderType.HAMELN_SEARCH_22);
		add(OrderType.HAMELN_SEARCH_24);
		add(OrderType.HAMELN_SEARCH_26);
		add(OrderType.HAMELN_SEARCH_29);
		add(OrderType.HAMELN_SEARCH_30);
		add(OrderType.HAMELN_SEARCH_31);
		add(OrderType.HAMELN_SEARCH_32);
		add(OrderType.HAMELN_SEARCH_33);
	}};

	/**
	 * KAKUYOMU_ORDER_UPDATE leads, so it, and not the popular order, is the default for Kakuyomu
	 * archive and genre lists.
	 */
	private static List<OrderType> kakuyomuOrders = new ArrayList<OrderType>() {{
		add(OrderType.KAKUYOMU_ORDER_UPDATE);
		add(OrderType.KAKUYOMU_ORDER_PUBLISHED_AT);
		add(OrderType.KAKUYOMU_ORDER_POPULAR);
	}};


	/**
	 * ALPHAPOLIS_ORDER_UPDATE is last here even though OrderType declares it first in its group,
	 * so ALPHAPOLIS_ORDER_NEW is the default.
	 */
	private static List<OrderType> alphapolisOrders = new ArrayList<OrderType>() {{
		add(OrderType.ALPHAPOLIS_ORDER_NEW);
		add(OrderType.ALPHAPOLIS_ORDER_24H);
		add(OrderType.ALPHAPOLIS_ORDER_WEEKLY);
		add(OrderType.ALPHAPOLIS_ORDER_MONTHLY);
		add(OrderType.ALPHAPOLIS_ORDER_YEARLY);
		add(OrderType.ALPHAPOLIS_ORDER_TOTAL);
		add(OrderType.ALPHAPOLIS_ORDER_FAVARITES);
		add(OrderType.ALPHAPOLIS_ORDER_UPDATE);
	}};


	private static List<OrderType> akatsukiOrders = new ArrayList<OrderType>() {{
		add(OrderType.AKATSUKI_ORDER_NEW);
		add(OrderType.AKATSUKI_ORDER_PV);
		add(OrderType.AKATSUKI_ORDER_FAVARITES);
		add(OrderType.AKATSUKI_ORDER_REVEIW);
		add(OrderType.AKATSUKI_ORDER_REVEIWER);
		add(OrderType.AKATSUKI_ORDER_TOTAL);
	}};

	/**
	 * Date-descending comes first; used for AOZORA_ARCHIVES, AOZORA_GENRE and AOZORA_AUTHOR.
	 */
	private static List<OrderType> aozoraDateFirstOrders = new ArrayList<OrderType>() {{
		add(OrderType.AOZORA_DATE_DESC);
		add(OrderType.AOZORA_DATE_ASC);
		add(OrderType.AOZORA_NAME_DESC);
		add(OrderType.AOZORA_NAME_ASC);
	}};

	/**
	 * Name-ascending comes first; used for AOZORA_ARCHIVE, AOZORA_SERIES and AOZORA_AUTHORS.
	 */
	private static List<OrderType> aozoraNameFirstOrders = new ArrayList<OrderType>() {{
		add(OrderType.AOZORA_NAME_ASC);
		add(OrderType.AOZORA_NAME_DESC);
		add(OrderType.AOZORA_DATE_ASC);
		add(OrderType.AOZORA_DATE_DESC);
	}};

	/**
	 * Every list above is non-empty, so get(0) cannot fail; for example, RECENT gives DATE_DESC
	 * and an unlisted type gives NORMAL.
	 */
	public static OrderType defaultOrder(ListType type) {
		return ordersFor(type).get(0);
	}

	/**
	 * Switching on a null type throws NullPointerException before any case is tested.
	 */
	public static List<OrderType> ordersFor(ListType type) {
		switch (type) {
			case KAKUYOMU_ARCHIVES:
			case KAKUYOMU_GENRE:
				return kakuyomuOrders;
			case KAKUYOMU_AUTHOR:
			case KAKUYOMU_SERIES:
				return normalReverseOrders;
			case NAROU_ARCHIVES:
			case NAROU_GENRE:
				return narouNovelOrders;
			case NOCTURNE_ARCHIVES:
			case MOONLIGHT_ARCHIVES:
			case MIDNIGHT_ARCHIVES:
				return narouNovelShortOrders;
			case HAMELN_ARCHIVES:
			case HAMELN_CHIRAURA:
			case HAMELN_R18:
				return hamelnOrders;
			case NAROU_AUTHORS:
				return narouAuthorOrders;
			case NAROU_SERIES:
			case HAMELN_SERIES:
			case MOONLIGHT_SERIES:
			case NOCTURNE_SERIES:
			case MIDNIGHT_SERIES:
				return normalReverseOrders;
			case ARCADIA_SERIES:
				return normalReverseOrders;
			case ALPHAPOLIS_ARCHIVES:
				return alphapolisOrders;
			case ALPHAPOLIS_SERIES:
				return normalReverseOrders;
			case AKATSUKI_ARCHIVES:
				return akatsukiOrders;
			case AOZORA_ARCHIVES:
			case AOZORA_GENRE:
			case AOZORA_AUTHOR:
				return aozoraDateFirstOrders;
			case AOZORA_ARCHIVE:
			case AOZORA_SERIES:
			case AOZORA_AUTHORS:
				return aozoraNameFirstOrders;
			case MARK1:
			case MARK2:
			case MARK3:
			case MARK4:
			case MARK5:
			case MARK6:
				return markOrders;
			case DIRECTORY:
			case DOWNLOADLIST:
				return directoryOrders;
			case RECENT:
				return recentOrders;
		}
		// Reached by every ListType without a case above.
		return normalOrders;
	}
}
