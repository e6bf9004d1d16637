/*
 * Holds each article parser's site number as a package-private int, read once from the matching
 * SiteType entry's getNum() when the class is initialized.
 */
package net.r401.makimaru3.article.UserAgent.worker;

import net.r401.makimaru3.data.model.SiteType;

/**
 * Site number of each article parser.
 */
final class ParserSiteID {
	static final int NAROU = SiteType.NAROU.getNum();
	static final int HAMELN = SiteType.HAMELN.getNum();
	static final int PIXIV = SiteType.PIXIV.getNum();
	static final int KAKUYOMU = SiteType.KAKUYOMU.getNum();
	static final int ARCADIA = SiteType.ARCADIA.getNum();
	static final int ALPHAPOLIS = SiteType.ALPHAPOLIS.getNum();
	static final int AKATSUKI = SiteType.AKATSUKI.getNum();
	static final int AOZORA = SiteType.AOZORA.getNum();
}
