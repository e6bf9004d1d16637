/*
 * Shows a dialog that lets the user pick the sort order for the list an Item describes. The Item
 * arrives through the fragment arguments. onCreateView inflates the layout and wires the tap
 * targets. onActivityCreated then builds one radio button per order type offered for the item's
 * list type and checks the current one. Checking a button stores its index in selectedIndex, and
 * OK turns that index back into an OrderType, may persist it as a user setting, and reruns the
 * list action with the same, updated Item.
 */
package net.r401.makimaru3.fragment.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.r401.android.common.Logger;
import net.r401.android.common.ViewUnitConverter;
import net.r401.makimaru3.ActionID;
import net.r401.makimaru3.R;
import net.r401.makimaru3.UserConfig;
import net.r401.makimaru3.UserConfigParam;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;
import net.r401.makimaru3.data.model.Orders;
import net.r401.makimaru3.fragment.BaseFragment;

public class OrderSelectorFragment extends BaseFragment {
    public static final String TAG = OrderSelectorFragment.class.getSimpleName();

    /**
     * The Item taken from the arguments; OK changes its orderType and page in place and hands this
     * same object to the action.
     */
    private Item item;

    private TextView titleView;
    private RadioGroup orderGroup;

    /**
     * Index into Orders.ordersFor(item.listType). The radio buttons and saveOrder both use it, so
     * both must read the same list in the same order.
     */
    private int selectedIndex = 0;

    //////////////////////////////////////////////////////////////////////////////
    //                          Buttons
    //////////////////////////////////////////////////////////////////////////////
    private void onOrderChecked(RadioGroup radioGroup, int checkedId) {
        // Button ids are list index plus 100, and this removes that offset: the third button has
        // id 102 and gives index 2.
        selectedIndex = checkedId - 100;
    }
    private void onCloseClicked(View view) {
        Logger.log(TAG, "close : outer fragment");
        closeFragment();
    }

    private void onOkClicked(View view) {
        // Must run before doAction so the reloaded list uses the new orderType; saveOrder also
        // resets page to 1.
        saveOrder(item);
        closeFragment();

        mainActivity.doAction(ActionID.fromListType(item.listType), item);
    }

    private void onCancelClicked(View view) {
        closeFragment();
    }

    /**
     * Having a click listener makes the inner panel consume taps, so touches inside the dialog
     * body do not fall through to the outer layout, whose listener closes the dialog.
     */
    private static void onInnerClicked(View view) {
        // inner fragmentsているので，アクションしない
    }

    //////////////////////////////////////////////////////////////////////////////
    //                          Constructor
    //////////////////////////////////////////////////////////////////////////////

    public static OrderSelectorFragment newInstance (Item item) {
        OrderSelectorFragment fragment = new OrderSelectorFragment();

        Bundle args = new Bundle();
        // Stored under "base", the key onActivityCreated reads back.
        args.putParcelable("base", item);

        fragment.setArguments(args);
        return fragment;
    }

    // アイテムのソート順設定を保存する．
    private void saveOrder(Item item) {
        // Picks from the same list the buttons were built from; with selectedIndex 1 this is the
        // second order type for this list type.
        item.orderType = Orders.ordersFor(item.listType).get(selectedIndex);
        // An empty title marks the top folder of a DIRECTORY list, whose order is kept under one
        // fixed setting.
        if (item.listType == ListType.DIRECTORY && item.title.isEmpty()) { // トップフォルダーのとき保存
            UserConfig config = new UserConfig(requireContext());
            config.putStringParam(UserConfigParam.SP1_INDEX_ORDER_DIRECTORY, item.orderType.getKey());
            Logger.log(TAG, "QQ SP1_INDEX_ORDER_Directory: " + item.listType.getCode() + " " + item.orderType.getKey());

        } else if ((item.listType.isMark()) &&
                (item.page == 1)
            ) {
            // マーカをブラウズしている場合
            Logger.log(TAG, "QQ SP1_INDEX_ORDER_MARK: " + item.listType.getCode() + " " + item.orderType.getKey());
            // Each mark list type names its own setting through getSortParam, so mark lists keep
            // separate orders. On page 3, for example, no setting is written and only the Item
            // changes.
            UserConfig config = new UserConfig(requireContext());
            config.putStringParam(item.listType.getSortParam(), item.orderType.getKey());
        }
        // Runs after the mark branch, which tests page == 1, so that test sees the page as it
        // was; afterwards the list restarts from page 1 under the new order.
        item.page = 1;
    }

    //////////////////////////////////////////////////////////////////////////////
    //                          Lifecycle
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log(TAG, "onActivityCreated");

        // Starts from an empty group so that the buttons added below are its only children and
        // their ids run from 100 without duplicates.
        orderGroup.removeAllViews();

        Bundle args = getArguments();
        // Without arguments an empty Item is used.
        item = (args != null) ? args.getParcelable("base") : new Item();

        // ボタンの設定とレイアウト
        titleView.setText(getString(R.string.button_order));

        List<OrderType> orderTypes = Orders.ordersFor(item.listType);
        RadioButton[] radio = new RadioButton[orderTypes.size()];

        int i = 0;
        // 8 dp converted to pixels for this screen's density, used as the top and bottom padding
        // of each button.
        final int padding = ViewUnitConverter.dpToPx(8, requireContext());
        for (OrderType orderType : orderTypes) {
            radio[i] = new RadioButton(context);
            radio[i].setText(orderType.getLabel(context));
            radio[i].setPadding(0, padding,0,padding);
            radio[i].setId(i + 100);    // 個別IDを割り振り
            // If no order type equals the item's current one, selectedIndex keeps the 0 set in
            // onCreateView and the first button is checked.
            if (item.orderType == orderType) {
                selectedIndex = i;
            }
            orderGroup.addView(radio[i]);
            i++;
        }

        // The check is made before the listener is attached, so onOrderChecked does not run for
        // it; the loop has already set selectedIndex.
        radio[selectedIndex].setChecked(true);

        orderGroup.setOnCheckedChangeListener(this::onOrderChecked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View designOuter = inflater.inflate(R.layout.fragment_order_selector, container, false);

        // Views are looked up here and used later in onActivityCreated, which runs after this
        // method.
        titleView = designOuter.findViewById(R.id.menu_title);
        orderGroup = designOuter.findViewById(R.id.order_group);

        RelativeLayout designOuterLayout = designOuter.findViewById(R.id.design_outer);
        // Tapping the backdrop closes the dialog without saving anything.
        designOuterLayout.setOnClickListener(this::onCloseClicked);

        LinearLayout okLayout = designOuter.findViewById(R.id.ok);
        okLayout.setOnClickListener(this::onOkClicked);

        LinearLayout cancelLayout = designOuter.findViewById(R.id.cancel);
        cancelLayout.setOnClickListener(this::onCancelClicked);

        LinearLayout designInnerLayout = designOuter.findViewById(R.id.design_inner);
        designInnerLayout.setOnClickListener(OrderSelectorFragment::onInnerClicked);

        // 初期化
        selectedIndex = 0;

        return designOuter;
    }

}
