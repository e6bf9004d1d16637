/*
 * Draws index rows for the items of one list page. It picks a layout by item type, applies the
 * configured font size, and wires taps on the mark and more icons to the ItemCallback of the
 * owning fragment. Mark, checked flag and timestamps are read back from the database on every draw
 * and after each tap, so the row shows stored values rather than those in the list. An archive
 * icon appears when the matching file or directory exists on disk. That path comes from a
 * PathFormat built once for a series page, or per row on other pages.
 */
package net.r401.makimaru3.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.List;

import net.r401.android.common.Logger;
import net.r401.makimaru3.R;
import net.r401.makimaru3.UserConfig;
import net.r401.makimaru3.UserConfigParam;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.FileAgent.DownloadFileIO;
import net.r401.makimaru3.data.FileAgent.PathFormat;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.MaskMark;
import net.r401.makimaru3.fragment.index.ItemCallback;

/**
 * List adapter for index items (list_item_*)
 */
public class IndexAdapter extends ArrayAdapter<Item> {

    private static final String logTag = IndexAdapter.class.getSimpleName();
    private final DatabaseHelper databaseHelper;

    // change appearance of item
    private final int colorNew;
    private final int colorRead;
    private final int colorNormal;
    /**
     * Not final: on a series page it is set once in the constructor; on other pages getView
     * replaces it for each row before use.
     */
    private PathFormat pathFormat;

    private final List<Item> items;
    private final LayoutInflater inflater;
    private final ItemCallback callback;
    /**
     * The item whose page is being shown; its list type decides how PathFormat is built and which
     * star drawable the marks use.
     */
    private final Item parentItem;

    private final int fontSize;
    private final int itemHeight;
    private final int pathFormatType;

    /** @param fragment a Fragment implementing ItemCallback */
    public IndexAdapter(Fragment fragment, List<Item> items, Item parentItem)
    {
        super(fragment.requireActivity(), 0, items);

        Context context = getContext();
        // The fragment must implement ItemCallback, otherwise this cast throws ClassCastException
        // when the adapter is built.
        this.callback = (ItemCallback)fragment;
        this.parentItem = parentItem;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // configs
        UserConfig config = new UserConfig(context);
        // These defaults apply when the settings hold nothing: font size 12, item height 1 (the
        // full multi-line layout) and path format type 0.
        this.fontSize = config.getIntParamFromString(UserConfigParam.SP_INDEX_FONT_SIZE, 12);
        this.itemHeight = config.getIntParamFromString(UserConfigParam.SP_INDEX_ITEM_HEIGHT, 1);
        this.pathFormatType = config.getIntParamFromString(UserConfigParam.SP_DOWNLOAD_PATH_FORMAT, 0);

        databaseHelper = DatabaseHelper.getInstance(fragment.getContext());

        // if it's series page, initialize path format at first
        if (parentItem.listType.getBaseType() == ListType.SERIES) {
            // The format is built from the parent item here, and getView keeps this one instance
            // for every row of the page.
            this.pathFormat = new PathFormat(getContext(), this.pathFormatType, parentItem);
        }

        // init colours
        this.items = items;
        this.colorNew = ContextCompat.getColor(context, R.color.listColorNew);
        this.colorRead = ContextCompat.getColor(context, R.color.listColorReed);
        this.colorNormal = ContextCompat.getColor(context, R.color.listColorNormal);
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        // A position at or past the end of the list returns the recycled view as it is.
        if(items.size() <= position) return view;
        final Item item = getItem(position);
        if(item == null) return view;

        final ListType currentType = item.listType.getBaseType();

        int resLayoutId;

        // Archive and series are compared by base type, while FILE and DIRECTORY must match the
        // exact list type.
        if(currentType==ListType.ARCHIVE || currentType==ListType.SERIES
                || item.listType ==ListType.FILE || item.listType ==ListType.DIRECTORY){
            // archive, series, file or directory items
            if(itemHeight==1) {
                // Only itemHeight 1 selects the full multi-line layout; any other stored value,
                // such as 0 or 2, gives the mini layout.
                resLayoutId = R.layout.list_item_multi;
            } else {
                resLayoutId = R.layout.list_item_multi_mini;
            }

        } else {
            // other items
            resLayoutId = R.layout.list_item_multi_single;
        }

        // A new view is inflated every time, since the layout can differ from row to row.
        view = inflater.inflate(resLayoutId, null);

        // find views
        TextView tvTitle = view.findViewById(R.id.item_title);
        TextView tvLine1 = view.findViewById(R.id.item_line1);
        TextView tvLine2 = view.findViewById(R.id.item_line2);

        if (tvTitle != null) {
            // Sizes are in scaled pixels and follow fontSize: with the default 12, the title is 14
            // and the two lines below it are 11.
            tvTitle.setTextSize(fontSize+2);
            tvTitle.setText(item.style.title);
        }

        if (tvLine1 != null) {
            tvLine1.setTextSize(fontSize-1);
            tvLine1.setText(item.style.line1);
        }

        if (tvLine2 != null) {
            tvLine2.setTextSize(fontSize-1);
            // An empty line2 leaves the view at its layout visibility; otherwise it shows only
            // when status is 1.
            if (!item.style.line2.isEmpty()) {
                if (item.status == 1) {
                    tvLine2.setText(item.style.line2);
                    tvLine2.setVisibility(View.VISIBLE);
                } else {
                    tvLine2.setVisibility(View.GONE);
                }
            }
        }

        ImageView imgMark = view.findViewById(R.id.item_mark);
        ImageView imgMore = view.findViewById(R.id.item_more);
        ImageView imgArchive = view.findViewById(R.id.item_archive);
        ImageView imgNext = view.findViewById(R.id.item_next);

        // add event
        if (imgMark != null) {
            imgMark.setOnClickListener(new OnMarkClickListener(item));
            imgMark.setOnLongClickListener(new OnMarkLongClickListener(item));
        }

        if (imgMore != null){
            imgMore.setOnClickListener(new OnMoreClickListener(item));

            // Mark and recent pages hide the more icon, but its listener is still attached.
            if (item.listType.isMarkOrRecent()) {
                imgMore.setVisibility(View.GONE);
            }
        }

        // hide next icon if listType is archive or file
        if (imgNext != null) {
            // currentType is the base type, so any list type whose base is ARCHIVE or FILE hides
            // the icon.
            imgNext.setVisibility(currentType==ListType.ARCHIVE || currentType==ListType.FILE ? View.GONE : View.VISIBLE);
        }

        // show archive icon if the corresponding archive exists
        if (imgArchive != null) {
            // On a series page the format built from the series is kept; other lists build it from
            // each row's own item.
            if (parentItem.listType.getBaseType() != ListType.SERIES) {
                pathFormat = new PathFormat(getContext(), this.pathFormatType, item);
            }

            // && binds tighter than ||: an archive row checks its file path, a series row checks
            // getDirectoryPath().
            if(item.listType.getBaseType() == ListType.ARCHIVE && DownloadFileIO.fileExists(pathFormat.getFilePath(item))
                    || item.listType.getBaseType() == ListType.SERIES && DownloadFileIO.fileExists(pathFormat.getDirectoryPath())) {
                imgArchive.setVisibility(View.VISIBLE);

            } else {
                imgArchive.setVisibility(View.GONE);
            }
        }

        // change the appearance according to checked and mark flag
        Item currItem = databaseHelper.findItem(item);

        if (imgMark != null) {
            // The star drawable is chosen from the parent page's list type together with the row's
            // stored mark value.
            imgMark.setImageResource(MaskMark.getStar36Drawable(parentItem.listType, currItem.mark));
        }

        // Colour priority: a marked item updated after it was added shows as new; otherwise a
        // checked item shows as read; otherwise the row is normal. Example: mark 1, addedAt 100
        // and updatedAt 200 give colorNew; mark 0 with checked true gives colorRead.
        view.setBackgroundColor( currItem.mark>0 && currItem.updatedAt>currItem.addedAt ? colorNew : (currItem.checked ? colorRead : colorNormal) );

        return view;
    }

    /** Mask selection event */
    private class OnMarkClickListener implements View.OnClickListener {

        private final Item item;

        OnMarkClickListener(Item item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            ImageView imgMark = (ImageView) view;

            // The callback runs first, so the mark it stores is what findItem reads back for the
            // icon.
            callback.onMarkChanged(item);

            // change appearance (mask image) on-screen by referring to current mark status
            Item currItem = databaseHelper.findItem(item);
            imgMark.setImageResource(MaskMark.getStar36Drawable(parentItem.listType, currItem.mark));
        }
    }

    /** Mask long click event */
    private class OnMarkLongClickListener implements View.OnLongClickListener {

        private final Item item;

        OnMarkLongClickListener(Item item) {
            this.item = item;
        }

        @Override
        public boolean onLongClick(View view) {
            callback.onMarkLongClick(item);
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            return true;
        }
    }

    /** vertical-dots numeral selection event */
    private class OnMoreClickListener implements View.OnClickListener {

        private final Item item;

        OnMoreClickListener(Item item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {

            Logger.log(logTag, "ITEM CLICK:" + item.link + item.listType.getCode());

            // update check flag
            Item currItem = databaseHelper.findItem(this.item);
            // The list's item may hold older values; copying checked and mark from the database
            // hands the callback the current flags.
            this.item.checked = currItem.checked;
            this.item.mark = currItem.mark;

            callback.onMoreClick(this.item);
        }
    }

}
