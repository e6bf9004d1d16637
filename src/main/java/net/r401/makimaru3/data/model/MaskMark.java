/*
 * Works with an int mark mask in which MARK1 to MARK6 own the single bits 1, 2, 4, 8, 16 and 32.
 * It turns a list type plus a mask into star drawable ids, toggles a list's bit in the mask, and
 * picks the MARK list type for an item. Non-mark list types are treated as MARK1 wherever a bit is
 * needed. The star getters accept only 0 or a single bit, and any other mask shows the star7 icon.
 */
package net.r401.makimaru3.data.model;

import android.annotation.SuppressLint;

import net.r401.makimaru3.R;

public class MaskMark {

    private static boolean isMarkType(ListType t) {
        switch (t) {
            case MARK1:
            case MARK2:
            case MARK3:
            case MARK4:
            case MARK5:
            case MARK6:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only 0 or one mark bit is valid. A mask holding two marks, such as 3 (MARK1 and MARK2),
     * counts as invalid.
     */
    private static boolean isInvalidMask(int m) {
        switch (m) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 8:
            case 16:
            case 32:
                return false;
            default:
                return true;
        }
    }

    private static boolean hasMarkBit(ListType tp, int m) {
        return (markBit(tp) & m) != 0;
    }

    /**
     * Every type that is not MARK2 to MARK6, including MARK1, RECENT and site lists, maps to bit
     * 1.
     */
    private static int markBit(ListType type) {
        switch (type) {
            case MARK2:
                return 2;
            case MARK3:
                return 4;
            case MARK4:
                return 8;
            case MARK5:
                return 16;
            case MARK6:
                return 32;
            default:
                return 1;
        }
    }

    /**
     * Does not reject masks holding several bits; it only tests the type's own bit. For MARK3,
     * mask 4 gives ic_star3_36dp and mask 2 gives the ic_rstar3_36dp outline.
     */
    public static int getMarkDrawable(ListType type, int m) {
        return hasMarkBit(type, m)
                ? getMarkStar36(type)
                : getDefaultMarkDrawable(type);
    }

    private static int getDefaultMarkDrawable(ListType type) {
        switch (type) {
            case MARK2:
                return R.drawable.ic_rstar2_36dp;
            case MARK3:
                return R.drawable.ic_rstar3_36dp;
            case MARK4:
                return R.drawable.ic_rstar4_36dp;
            case MARK5:
                return R.drawable.ic_rstar5_36dp;
            case MARK6:
                return R.drawable.ic_rstar6_36dp;
            default:
                return R.drawable.ic_rstar1_36dp;
        }
    }

    /**
     * Maps a single-bit mask to its star. 1, 0 and every other value give star1, so callers handle
     * 0 first.
     */
    public static int getRatingStar24(int r) {
        switch (r) {
            case 2:
                return R.drawable.ic_star2_24dp;
            case 4:
                return R.drawable.ic_star3_24dp;
            case 8:
                return R.drawable.ic_star4_24dp;
            case 16:
                return R.drawable.ic_star5_24dp;
            case 32:
                return R.drawable.ic_star6_24dp;
            default:
                return R.drawable.ic_star1_24dp;
        }
    }

    public static int getMarkStar24(ListType type) {
        switch (type) {
            case MARK2:
                return R.drawable.ic_star2_24dp;
            case MARK3:
                return R.drawable.ic_star3_24dp;
            case MARK4:
                return R.drawable.ic_star4_24dp;
            case MARK5:
                return R.drawable.ic_star5_24dp;
            case MARK6:
                return R.drawable.ic_star6_24dp;
            default:
                return R.drawable.ic_star1_24dp;
        }
    }

    private static int getRatingStar36(int r) {
        switch (r) {
            case 2:
                return R.drawable.ic_star2_36dp;
            case 4:
                return R.drawable.ic_star3_36dp;
            case 8:
                return R.drawable.ic_star4_36dp;
            case 16:
                return R.drawable.ic_star5_36dp;
            case 32:
                return R.drawable.ic_star6_36dp;
            default:
                return R.drawable.ic_star1_36dp;
        }
    }

    private static int getMarkStar36(ListType type) {
        switch (type) {
            case MARK2:
                return R.drawable.ic_star2_36dp;
            case MARK3:
                return R.drawable.ic_star3_36dp;
            case MARK4:
                return R.drawable.ic_star4_36dp;
            case MARK5:
                return R.drawable.ic_star5_36dp;
            case MARK6:
                return R.drawable.ic_star6_36dp;
            default:
                return R.drawable.ic_star1_36dp;
        }
    }

    /**
     * Order of the checks: an invalid mask gives star7, the current mark list's own bit gives that
     * list's star, then any other single bit gives its rating star, and 0 gives star0. For example
     * MARK2 with 2 gives star2, ARCHIVE with 8 gives star4, and any type with 6 gives star7.
     */
    public static int getStar24Drawable(ListType type, int m) {
        if (isInvalidMask(m)) return R.drawable.ic_star7_24dp;
        if (isMarkType(type) && hasMarkBit(type, m)) return getMarkStar24(type);
        return m != 0 ? getRatingStar24(m) : R.drawable.ic_star0_24dp;
    }

    public static int getStar36Drawable(ListType type, int m) {
        if (isInvalidMask(m)) return R.drawable.ic_star7_36dp;
        if (isMarkType(type) && hasMarkBit(type, m)) return getMarkStar36(type);
        return m != 0 ? getRatingStar36(m) : R.drawable.ic_star0_36dp;
    }

    /**
     * Flips one bit and keeps the others. For MARK3, mask 5 has bit 4, so the result is 5 & ~4 =
     * 1; mask 1 gives 1 | 4 = 5. The result can hold several bits, which the star getters then
     * show as star7.
     */
    public static int toggleMark(ListType type, int mask) {
        ListType target = isMarkType(type) ? type : ListType.MARK1;
        int bit = markBit(target);
        return hasMarkBit(target, mask) ?  ~bit & mask : bit | mask;
    }

    /**
     * When the item's own list is a mark list, that list wins. Otherwise the single bit in
     * data.mark picks the list, and 0, 1 or a multi-bit mark fall back to MARK1. RECENT is not a
     * mark here, so it takes the data path.
     */
    public static ListType resolveMarkType(Item item, Item data) {
        if (item.listType.isMark()) {
            switch (item.listType) {
                case MARK2:
                    return ListType.MARK2;
                case MARK3:
                    return ListType.MARK3;
                case MARK4:
                    return ListType.MARK4;
                case MARK5:
                    return ListType.MARK5;
                case MARK6:
                    return ListType.MARK6;
                default:
                    return ListType.MARK1;
            }
        }
        switch (data.mark) {
            case 2:
                return ListType.MARK2;
            case 4:
                return ListType.MARK3;
            case 8:
                return ListType.MARK4;
            case 16:
                return ListType.MARK5;
            case 32:
                return ListType.MARK6;
            default:
                return ListType.MARK1;
        }
    }

    /**
     * Gives the test that hasMarkBit performs, as text; MARK4 gives "mark & 8 != 0".
     */
    @SuppressLint("DefaultLocale")
    public static String describeMark(ListType type) {
        return String.format("mark & %d != 0", markBit(type));
    }
}
