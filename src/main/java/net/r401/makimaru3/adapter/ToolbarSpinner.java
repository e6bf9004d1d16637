/*
 * Builds the ordered list of toolbar spinner entries from user settings, once, at construction.
 * The order is: enabled mark lists, recent history, downloaded files, then each enabled site's
 * latest-updates list. The count at that point is kept as baseCount. findOrAddItem adds at most
 * one extra entry beyond it on demand, after first trimming any earlier extra. createAdapter must
 * be called before trimToBaseCount or findOrAddItem, since those two notify the adapter it
 * assigns.
 */
package net.r401.makimaru3.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import net.r401.makimaru3.R;
import net.r401.makimaru3.UserConfig;
import net.r401.makimaru3.UserConfigParam;
import net.r401.makimaru3.adapter.model.ToolbarItem;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.MaskMark;

/**
 * create ToolbarAdapter
 */
public class ToolbarSpinner {

	private final boolean darkTheme;
	/**
	 * Number of entries built by the constructor; positions from here on belong to the extra
	 * entry.
	 */
	private final int baseCount;
	private final ArrayList<ToolbarItem> items = new ArrayList<>();
	/**
	 * Null until createAdapter runs.
	 */
	private ToolbarAdapter adapter;

	/**
	 * add toolbar spinner items
	 */
	public ToolbarSpinner(Context context, boolean darkTheme){

		UserConfig config = new UserConfig(context);
		this.darkTheme = darkTheme;

		// add bookmark list
		String strMark = context.getString(R.string.config_mark);

		// Mark slots 1 to 6 are read from keys such as sp_mark_show3 and sp_mark_name3. A slot
		// shows only when its flag is set, and a slot with no name uses the generic mark label.
		for (int i:new int[]{1, 2, 3, 4, 5, 6}) {
			// if not checked, not show it
			if (config.getBoolean("sp_mark_show" + i, Boolean.FALSE) ) {
				// get user defined name
				String name = config.getString("sp_mark_name" + i, strMark);
				ListType pageType = ListType.fromMaskedCode(i);
				// pageType and the item's list type come from the same slot number, so the star
				// icon matches the list.
				Item item = new Item(ListType.fromMaskedCode(i), name);
				items.add(new ToolbarItem(MaskMark.getMarkStar24(pageType), item));
			}
		}

		// add recent history
		Item recentItem = new Item(ListType.RECENT, context.getString(R.string.recent));
		int historyResId = this.darkTheme ? R.drawable.ic_history_white_24dp : R.drawable.ic_history_gray_24dp ;
		// Recent and directory entries are always added, so the list never has fewer than two
		// entries.
		items.add(new ToolbarItem(historyResId, recentItem));

		// add download files list
		Item downloadedItem = new Item(ListType.DIRECTORY, context.getString(R.string.directory));
		int directoryResId = this.darkTheme ? R.drawable.ic_file_download_white_24dp : R.drawable.ic_file_download_gray_24dp ;
		items.add(new ToolbarItem(directoryResId, downloadedItem));

		// add latest update list (site selected in settings)
		// TODO Refactoring ?
		if (config.getBooleanParam(UserConfigParam.SP_SITE_1, Boolean.TRUE) ) {
			Item item = new Item(ListType.NAROU_ARCHIVES, context.getString(R.string.narou));
			items.add(new ToolbarItem(R.drawable.tag_abs_gray_off,  item));
		}
		if (config.getBooleanParam(UserConfigParam.SP_SITE_2, Boolean.TRUE) ) {
			Item item = new Item(ListType.HAMELN_ARCHIVES, context.getString(R.string.hameln));
			items.add(new ToolbarItem(R.drawable.tag_abs_gray_off,  item));
		}
		if (config.getBooleanParam(UserConfigParam.SP_SITE_3, Boolean.FALSE) ) {
			Item item = new Item(ListType.MOONLIGHT_ARCHIVES, context.getString(R.string.moonlight));
			items.add(new ToolbarItem(R.drawable.tag_abs_gray_off,  item));
		}
		if (config.getBooleanParam(UserConfigParam.SP_SITE_4, Boolean.FALSE) ) {
			Item item = new Item(ListType.NOCTURNE_ARCHIVES, context.getString(R.string.nocturne));
			items.add(new ToolbarItem(R.drawable.tag_abs_gray_off,  item));
		}
		if (config.getBooleanParam(UserConfigParam.SP_SITE_5, Boolean.FALSE) ) {
			Item item = new Item(ListType.MIDNIGHT_ARCHIVES, context.getString(R.string.midnight));
			items.add(new ToolbarItem(R.drawable.tag_abs_gray_off,  item));
		}
		if (config.getBooleanParam(UserConfigParam.SP_SITE_40, Boolean.FALSE) ) {
			Item item = new Item(ListType.ARCADIA_ARCHIVES, context.getString(R.string.arcadia));
			items.add(new ToolbarItem(R.drawable.tag_abs_gray_off,  item));
		}
		// This site also needs a non-empty stored session string before it is listed.
		if (config.getBooleanParam(UserConfigParam.SP_SITE_20, Boolean.FALSE) && !config.getStringParam(UserConfigParam.SP_SESSION_P, "").isEmpty()) {
			Item item = new Item(ListType.PIXIV_ARCHIVES, context.getString(R.string.pixiv));
			items.add(new ToolbarItem(R.drawable.tag_abs_gray_off,  item));
		}
		if (config.getBooleanParam(UserConfigParam.SP_SITE_50, Boolean.FALSE) ) {
			Item item = new Item(ListType.ALPHAPOLIS_ARCHIVES, context.getString(R.string.alphapolis));
			items.add(new ToolbarItem(R.drawable.tag_abs_gray_off,  item));
		}
		if (config.getBooleanParam(UserConfigParam.SP_SITE_30, Boolean.FALSE) ) {
			Item item = new Item(ListType.KAKUYOMU_ARCHIVES, context.getString(R.string.kakuyomu));
			items.add(new ToolbarItem(R.drawable.tag_abs_gray_off,  item));
		}
		if (config.getBooleanParam(UserConfigParam.SP_SITE_60, Boolean.FALSE) ) {
			Item item = new Item(ListType.AKATSUKI_ARCHIVES, context.getString(R.string.akatsuki));
			items.add(new ToolbarItem(R.drawable.tag_abs_gray_off,  item));
		}
		if (config.getBooleanParam(UserConfigParam.SP_SITE_70, Boolean.FALSE) ) {
			Item item = new Item(ListType.AOZORA_ARCHIVES, context.getString(R.string.aozora));
			items.add(new ToolbarItem(R.drawable.tag_abs_gray_off,  item));
		}
		
		// Example: with marks 1 and 2 shown and only the two default sites on, baseCount is 2 + 2
		// + 2 = 6.
		baseCount = items.size();

	} // constructor


	/** create ArrayAdapter<ToolbarItem> () */
	public ArrayAdapter<ToolbarItem> createAdapter(Context context){

		return adapter = new ToolbarAdapter(context, R.layout.toolbar_spinner_item, items, darkTheme);
	}

	public int size(){

		return items.size();
	}

	/** get Item (not ToolbarItem) */
	public Item getItem(int position){

		if(position < items.size()) return items.get(position).item;
		// An out-of-range position falls back to a MARK1 item with an empty name instead of
		// throwing.
		return new Item(ListType.MARK1, "");
	}

	/** find index of the ToolbarItem which has same ListType as a given ListType */
	public int indexOf(ListType type) {

		int i = 0;
		for (ToolbarItem item : items) {
			if (type == item.item.listType) return i;
			i++;
		}
		// A missing type yields 0, the same result as a match at the first entry.
		return 0;
	}

	/** get ListType value of the ToolbarItem at a given position */
	public ListType getListType(int position) {

		ToolbarItem item;
		if(position >= items.size()) {
			// A position past the end falls back to the first entry, which exists because recent
			// and directory are always present.
			item = items.get(0);
		} else {
			item = items.get(position);
		}

		return item.item.listType;
	}

	/** Is Spinner initialized? */
	public boolean isInitialized(){

		return items != null;
	}

	public Boolean isBeyondBaseCount(int position) {

		if(items == null)	return Boolean.FALSE;
		// The item findOrAddItem adds sits at baseCount: with baseCount 8, position 7 gives false and
		// 8 gives true.
		return baseCount <= position;
	}

	public void trimToBaseCount() {

		int len = items.size();
		if(len > baseCount){
			// Only the last entry is removed, which is enough because findOrAddItem keeps at most
			// one entry past baseCount.
			items.remove(len-1);
		}

		// This throws if createAdapter has not run yet, since adapter is still null.
		adapter.notifyDataSetChanged();
	}

	/** If the ListType is not found, add it to spinner. */
	public int findOrAddItem(Item item, Context context) {

		// Trimming first drops any earlier extra entry, so the search cannot match it and the new
		// entry lands at baseCount.
		trimToBaseCount();

		// find
		int i = 0;
		for (ToolbarItem toolbarItem: items){

			if(toolbarItem.item.listType == item.listType) return i;
			i++;
		}

		// if not found, add new item
		ToolbarItem toolbarItem = new ToolbarItem(R.drawable.tag_abs_gray_off, item.listType.getLabel(context), item);
		items.add(toolbarItem);

		adapter.notifyDataSetChanged();

		// After the loop, i equals the old size, which is the index of the entry just added; with
		// baseCount 6 it returns 6.
		return i; // index of new added item
	}
}
