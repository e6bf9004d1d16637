/*
 * Shows a menu of mark toggles for one item, with one icon per mark slot that changes the stored
 * mark and redraws itself. newInstance packs the item into the arguments bundle. onCreateView
 * inflates the layout, creates userConfig and databaseHelper, finds the views and wires the click
 * handlers. onActivityCreated then dereferences all of these, so it depends on onCreateView having
 * run first: it reads the item back, applies the configured names and visibility, and draws each
 * icon from the database record. Each mark click writes through databaseHelper.updateItemMark,
 * redraws that slot from the returned value and asks the activity to refresh the index.
 */
package net.r401.makimaru3.fragment.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.r401.android.common.Logger;
import net.r401.makimaru3.R;
import net.r401.makimaru3.UserConfig;
import net.r401.makimaru3.UserConfigParam;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.MaskMark;
import net.r401.makimaru3.fragment.BaseFragment;

public class ContextMarkMenuFragment extends BaseFragment {
    public static final String TAG = "ContextMarkMenuFragment";
    private UserConfig userConfig;
    private DatabaseHelper databaseHelper;
    private Item item;
    private TextView title;
    private TextView mark1Text;
    private TextView mark2Text;
    private TextView mark3Text;
    private TextView mark4Text;
    private TextView mark5Text;
    private TextView mark6Text;
    private ImageView mark1Image;
    private ImageView mark2Image;
    private ImageView mark3Image;
    private ImageView mark4Image;
    private ImageView mark5Image;
    private ImageView mark6Image;
    private LinearLayout mark2Layout;
    private LinearLayout mark3Layout;
    private LinearLayout mark4Layout;
    private LinearLayout mark5Layout;
    private LinearLayout mark6Layout;

    /**
     * Tapping the outer area, design_outer, dismisses the menu.
     */
    private void onCloseOuterClick(View view) {
        Logger.log(TAG, "close : outer fragment");
        closeFragment();
    }

    /**
     * Registering this empty listener makes the inner panel clickable, so Android consumes taps
     * inside it there instead of passing them to the outer layout's close handler.
     */
    private static void onInnerClick(View view) {
    }

    /**
     * The int returned by updateItemMark goes straight to getMarkDrawable, so the icon shows
     * whatever mark value the database call reports rather than a locally toggled state.
     * refreshIndex then lets the activity redraw the list behind the menu. The other five handlers
     * follow the same steps with their own ListType and image.
     */
    private void onMark1Click(View view) {
        int mark = databaseHelper.updateItemMark(item, ListType.MARK1);
        mark1Image.setImageResource(MaskMark.getMarkDrawable(ListType.MARK1, mark));
        mainActivity.refreshIndex();
    }

    private void onMark2Click(View view) {
        int mark = databaseHelper.updateItemMark(item, ListType.MARK2);
        mark2Image.setImageResource(MaskMark.getMarkDrawable(ListType.MARK2, mark));
        mainActivity.refreshIndex();
    }

    private void onMark3Click(View view) {
        int mark = databaseHelper.updateItemMark(item, ListType.MARK3);
        mark3Image.setImageResource(MaskMark.getMarkDrawable(ListType.MARK3, mark));
        mainActivity.refreshIndex();
    }

    private void onMark4Click(View view) {
        int mark = databaseHelper.updateItemMark(item, ListType.MARK4);
        mark4Image.setImageResource(MaskMark.getMarkDrawable(ListType.MARK4, mark));
        mainActivity.refreshIndex();
    }

    private void onMark5Click(View view) {
        int mark = databaseHelper.updateItemMark(item, ListType.MARK5);
        mark5Image.setImageResource(MaskMark.getMarkDrawable(ListType.MARK5, mark));
        mainActivity.refreshIndex();
    }

    private void onMark6Click(View view) {
        int mark = databaseHelper.updateItemMark(item, ListType.MARK6);
        mark6Image.setImageResource(MaskMark.getMarkDrawable(ListType.MARK6, mark));
        mainActivity.refreshIndex();
    }

    /**
     * The item travels as a Parcelable under the key "item", which onActivityCreated reads back;
     * fragment arguments are kept when Android re-creates the fragment.
     */
    public static ContextMarkMenuFragment newInstance(Item item) {
        ContextMarkMenuFragment fragment = new ContextMarkMenuFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.log(TAG, "onActivityCreated");

        Bundle args = getArguments();
        if (args != null) {
            item = args.getParcelable("item");
        }
        // With no arguments or no item the method stops here, so titles, labels and icons keep
        // their layout defaults.
        if (item == null) {
            return;
        }

        title.setText(item.link);

        // The menu_mark string is passed as the default for every slot's configured name, so all
        // six labels share the same fallback text.
        mark1Text.setText(userConfig.getStringParam(UserConfigParam.SP_MARK1_NAME, getString(R.string.menu_mark)));
        mark2Text.setText(userConfig.getStringParam(UserConfigParam.SP_MARK2_NAME, getString(R.string.menu_mark)));
        mark3Text.setText(userConfig.getStringParam(UserConfigParam.SP_MARK3_NAME, getString(R.string.menu_mark)));
        mark4Text.setText(userConfig.getStringParam(UserConfigParam.SP_MARK4_NAME, getString(R.string.menu_mark)));
        mark5Text.setText(userConfig.getStringParam(UserConfigParam.SP_MARK5_NAME, getString(R.string.menu_mark)));
        mark6Text.setText(userConfig.getStringParam(UserConfigParam.SP_MARK6_NAME, getString(R.string.menu_mark)));
        // Slots 2 to 6 default to hidden (false). Slot 1 has no visibility setting here, so its
        // row always stays as the layout defines it.
        mark2Layout.setVisibility(userConfig.getBooleanParam(UserConfigParam.SP_MARK2_SHOW, false) ? View.VISIBLE : View.GONE);
        mark3Layout.setVisibility(userConfig.getBooleanParam(UserConfigParam.SP_MARK3_SHOW, false) ? View.VISIBLE : View.GONE);
        mark4Layout.setVisibility(userConfig.getBooleanParam(UserConfigParam.SP_MARK4_SHOW, false) ? View.VISIBLE : View.GONE);
        mark5Layout.setVisibility(userConfig.getBooleanParam(UserConfigParam.SP_MARK5_SHOW, false) ? View.VISIBLE : View.GONE);
        mark6Layout.setVisibility(userConfig.getBooleanParam(UserConfigParam.SP_MARK6_SHOW, false) ? View.VISIBLE : View.GONE);

        // Icons are drawn from the database copy of the item rather than the bundle copy, so they
        // show the stored mark state. All six slots read the same storedItem.mark value, each through
        // its own ListType.
        Item storedItem = databaseHelper.findItem(item);

        mark1Image.setImageResource(MaskMark.getMarkDrawable(ListType.MARK1, storedItem.mark));
        mark2Image.setImageResource(MaskMark.getMarkDrawable(ListType.MARK2, storedItem.mark));
        mark3Image.setImageResource(MaskMark.getMarkDrawable(ListType.MARK3, storedItem.mark));
        mark4Image.setImageResource(MaskMark.getMarkDrawable(ListType.MARK4, storedItem.mark));
        mark5Image.setImageResource(MaskMark.getMarkDrawable(ListType.MARK5, storedItem.mark));
        mark6Image.setImageResource(MaskMark.getMarkDrawable(ListType.MARK6, storedItem.mark));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_context_mark_menu, container, false);

        // Both helpers are built from mainActivity, which comes from BaseFragment. They are
        // assigned here because onActivityCreated and the click handlers use them later.
        userConfig = new UserConfig(mainActivity);
        databaseHelper = DatabaseHelper.getInstance(mainActivity);

        title = view.findViewById(R.id.context_mark_title);

        RelativeLayout buttonClose = view.findViewById(R.id.design_outer);
        buttonClose.setOnClickListener(this::onCloseOuterClick);

        LinearLayout layoutInner = view.findViewById(R.id.design_inner);
        layoutInner.setOnClickListener(ContextMarkMenuFragment::onInnerClick);

        mark2Layout = view.findViewById(R.id.context_mark2);
        mark3Layout = view.findViewById(R.id.context_mark3);
        mark4Layout = view.findViewById(R.id.context_mark4);
        mark5Layout = view.findViewById(R.id.context_mark5);
        mark6Layout = view.findViewById(R.id.context_mark6);

        mark1Text = view.findViewById(R.id.context_mark_text1);
        mark2Text = view.findViewById(R.id.context_mark_text2);
        mark3Text = view.findViewById(R.id.context_mark_text3);
        mark4Text = view.findViewById(R.id.context_mark_text4);
        mark5Text = view.findViewById(R.id.context_mark_text5);
        mark6Text = view.findViewById(R.id.context_mark_text6);

        mark1Image = view.findViewById(R.id.context_mark_image1);
        mark2Image = view.findViewById(R.id.context_mark_image2);
        mark3Image = view.findViewById(R.id.context_mark_image3);
        mark4Image = view.findViewById(R.id.context_mark_image4);
        mark5Image = view.findViewById(R.id.context_mark_image5);
        mark6Image = view.findViewById(R.id.context_mark_image6);
        // Only the icons carry click listeners; tapping a row's label does nothing.
        mark1Image.setOnClickListener(this::onMark1Click);
        mark2Image.setOnClickListener(this::onMark2Click);
        mark3Image.setOnClickListener(this::onMark3Click);
        mark4Image.setOnClickListener(this::onMark4Click);
        mark5Image.setOnClickListener(this::onMark5Click);
        mark6Image.setOnClickListener(this::onMark6Click);

        return view;
    }
}
