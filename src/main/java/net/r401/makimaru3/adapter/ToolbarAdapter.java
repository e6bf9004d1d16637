/*
 * Renders ToolbarItem entries for a toolbar spinner. Both the closed view and the drop-down list
 * get the same label, icon, text size and theme colours. The adapter reads straight from the list
 * it was given, so entries that ToolbarSpinner adds or removes show up after notifyDataSetChanged.
 * Views are reused when Android passes one in.
 */
package net.r401.makimaru3.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import net.r401.makimaru3.R;
import net.r401.makimaru3.adapter.model.ToolbarItem;

/**
 * class for ToolbarSpinner
 */
class ToolbarAdapter extends ArrayAdapter<ToolbarItem> implements SpinnerAdapter{

	/**
	 * The same list object that is passed to super and owned by ToolbarSpinner.
	 */
	private final ArrayList<ToolbarItem> items;

	private final LayoutInflater inflater;
	private final int layoutResId;

	private final boolean darkTheme;

	private final int textColorLight;
	private final int textColorDark;

	ToolbarAdapter(Context context, int layoutResId, ArrayList<ToolbarItem> items, boolean darkTheme) {

		super(context, layoutResId, items);

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutResId = layoutResId;
		this.items = items;
		this.darkTheme = darkTheme;
		// White text is for the dark theme and black for the light one.
		this.textColorLight = ContextCompat.getColor(getContext(), R.color.white);
		this.textColorDark = ContextCompat.getColor(getContext(), R.color.black);
	}

	@Override
	public ToolbarItem getItem(int position){

		return items.get(position);
	}

	@Override
	public int getCount(){

		return items.size();
	}

	@Override
	public long getItemId(int position){

		// Ids are just positions, so they change when entries are added or removed.
		return position;
	}

	/** Add title and icon (popup) */
	@NonNull
	@Override
	public View getDropDownView(int position, View view, @NonNull ViewGroup parent){

		if(view == null){
			// The layout is inflated only when no recycled view is given.
			view = inflater.inflate(layoutResId, null);
		}

		ToolbarItem toolbarItem = items.get(position);
		// A null entry, or one without an Item, leaves the view as inflated or as it was last
		// bound.
		if (toolbarItem == null || toolbarItem.item  == null) return view;

		// Labels longer than 7 characters get 12dp text and others 14dp: an 8-character label is
		// 12, a 7-character one is 14.
		int textSize = toolbarItem.label.length() > 7 ? 12: 14 ;
		((TextView)view.findViewById(R.id.textViewSpinner)).setText(toolbarItem.label);
		((TextView)view.findViewById(R.id.textViewSpinner)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		((ImageView)view.findViewById(R.id.imageViewSpinner)).setImageResource(toolbarItem.iconResId);

		// The theme is fixed for each adapter, so every row gets the same selector and text
		// colour.
		if(darkTheme){
			view.setBackgroundResource(R.drawable.selector_toolbar_item_dark);
			((TextView)view.findViewById(R.id.textViewSpinner)).setTextColor(textColorLight);
		} else {
			view.setBackgroundResource(R.drawable.selector_toolbar_item_normal);
			((TextView)view.findViewById(R.id.textViewSpinner)).setTextColor(textColorDark);
		}

		return view;
	}

	/** Add title and icon */
	@NonNull
	@Override
	public View getView(int position, View view, @NonNull ViewGroup parent){

		if(view == null){
			view = inflater.inflate(layoutResId, null);
		}

		ToolbarItem toolbarItem = items.get(position);
		if (toolbarItem == null || toolbarItem.item == null) return view;

		// This follows the same sizing rule as getDropDownView; change the two methods together so
		// the closed spinner keeps matching its list.
		int textSize = toolbarItem.label.length() > 7 ? 12: 14 ;
		((TextView)view.findViewById(R.id.textViewSpinner)).setText(toolbarItem.label);
		((TextView)view.findViewById(R.id.textViewSpinner)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		((ImageView)view.findViewById(R.id.imageViewSpinner)).setImageResource(toolbarItem.iconResId);

		if(darkTheme){
			view.setBackgroundResource(R.drawable.selector_toolbar_item_dark);
			((TextView)view.findViewById(R.id.textViewSpinner)).setTextColor(textColorLight);
		} else {
			view.setBackgroundResource(R.drawable.selector_toolbar_item_normal);
			((TextView)view.findViewById(R.id.textViewSpinner)).setTextColor(textColorDark);
		}

		return view;
	}
}
