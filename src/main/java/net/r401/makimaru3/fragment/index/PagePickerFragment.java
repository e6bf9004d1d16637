/*
 * Shows a dialog with a number picker for choosing a page of the list an Item describes.
 * onCreateView inflates the layout, wires the backdrop, OK, Cancel and inner-panel taps, and
 * restyles the picker's divider. onActivityCreated then reads the Item from the arguments and sets
 * the picker's range and starting value. The page field follows the picker through its
 * value-change listener, and OK copies it into the Item before running the list action.
 */
package net.r401.makimaru3.fragment.index;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;

import net.r401.android.common.Logger;
import net.r401.makimaru3.ActionID;
import net.r401.makimaru3.R;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.fragment.BaseFragment;

/**
 * Dialog for jumping to a page between 1 and item.maxPage. OK writes the chosen page into
 * item.page and reruns the list action for the item's list type.
 */
public class PagePickerFragment extends BaseFragment {
    public static final String TAG = PagePickerFragment.class.getSimpleName();

    private Item item;
    /**
     * Holds the picker's current value; starts at 1 and is overwritten in onActivityCreated and on
     * each change.
     */
    private int page = 1;

    private TextView titleView;
    private NumberPicker numberPicker;

    //////////////////////////////////////////////////////////////////////////////
    //                          Buttons
    //////////////////////////////////////////////////////////////////////////////
    private void onPageChanged(NumberPicker numberPicker, int oldValue, int newValue) {
        // The picker only reports values inside its range, so page stays between 1 and maxPage.
        page = newValue;
    }
    private void onCloseClicked(View view) {
        Logger.log(TAG, "close : outer fragment");
        closeFragment();
    }

    private void onOkClicked(View view) {
        // page carries the chosen page into the action.
        item.page = page;
        // The action runs before the dialog closes.
        mainActivity.doAction(ActionID.fromListType(item.listType), item);
        closeFragment();
    }

    private void onCancelClicked(View view) {
        closeFragment();
    }

    /**
     * The listener makes the inner panel take taps itself, so they never reach the backdrop's
     * close handler.
     */
    private static void onInnerClicked(View view) {
        // inner fragmentsているので，アクションしない
    }

    //////////////////////////////////////////////////////////////////////////////
    //                          Constructor
    //////////////////////////////////////////////////////////////////////////////

    public static PagePickerFragment newInstance (Item item) {
        PagePickerFragment fragment = new PagePickerFragment();

        Bundle args = new Bundle();
        // Key "base" is what onActivityCreated reads back.
        args.putParcelable("base", item);
        fragment.setArguments(args);

        return fragment;
    }

    //////////////////////////////////////////////////////////////////////////////
    //                          Methods
    //////////////////////////////////////////////////////////////////////////////

    // NumberPickerのセパレーターカスタマイズ
    private void setDividerDrawable(NumberPicker picker) {
        // Finds the picker's divider field by name through reflection over NumberPicker's own
        // declared fields. If no field has that name, the loop ends and the default divider stays.
        Field[] fields = NumberPicker.class.getDeclaredFields();
        for (Field field : fields) {
            if (field.getName().equals("mSelectionDivider")) {
                // The field is not public, so access is opened before it is set.
                field.setAccessible(true);
                try {
                    // On any of the caught errors the trace is printed and the default divider is
                    // kept; the break stops the search at the one matching field.
                    field.set(picker, ContextCompat.getDrawable(requireContext(),R.drawable.numberpicker_divider));
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    //                          Lifecycle
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log(TAG, "onActivityCreated");

        Bundle args = getArguments();
        // Without arguments an empty Item is used.
        item = (args != null) ? args.getParcelable("base") : new Item();

        // ボタンの設定とレイアウト
        titleView.setText(getString(R.string.button_jump));
        // The range is set before the value so the starting page is checked against 1..maxPage.
        numberPicker.setMinValue(1);
        // With maxPage 5 the picker offers pages 1 to 5.
        numberPicker.setMaxValue(item.maxPage);
        numberPicker.setValue(item.page);
        // Reads the value back instead of copying item.page, because the picker may adopt another
        // value when item.page lies outside 1..maxPage; page then matches what is shown.
        page = numberPicker.getValue();
        numberPicker.setOnValueChangedListener(this::onPageChanged);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View designOuter = inflater.inflate(R.layout.fragment_page_picker, container, false);

        titleView = designOuter.findViewById(R.id.menu_title);
        numberPicker = designOuter.findViewById(R.id.number_picker);

        RelativeLayout designOuterLayout = designOuter.findViewById(R.id.design_outer);
        // Tapping the backdrop closes the dialog without changing the page.
        designOuterLayout.setOnClickListener(this::onCloseClicked);

        LinearLayout okLayout = designOuter.findViewById(R.id.ok);
        okLayout.setOnClickListener(this::onOkClicked);

        LinearLayout cancelLayout = designOuter.findViewById(R.id.cancel);
        cancelLayout.setOnClickListener(this::onCancelClicked);

        LinearLayout designInnerLayout = designOuter.findViewById(R.id.design_inner);
        designInnerLayout.setOnClickListener(PagePickerFragment::onInnerClicked);

        // カスタム数値ピッカーのカスタマイズ
        setDividerDrawable(numberPicker);

        return designOuter;
    }

}
