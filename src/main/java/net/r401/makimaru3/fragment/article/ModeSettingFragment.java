/*
 * Builds the reading-settings panel. onCreateView inflates the layout and binds its controls;
 * onActivityCreated then reads the scroll position passed through newInstance, opens the user
 * config and runs each setup method. Each setup loads a saved value into a field, shows it in its
 * control and attaches a listener. Listeners update the field, push the change to the main
 * activity so the open article reflects it, and most write it back to the config; brightness is
 * written only when a drag ends, and scroll position is never saved. Tapping outside the inner
 * panel closes it.
 */
package net.r401.makimaru3.fragment.article;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.r401.android.common.Logger;
import net.r401.android.view.ImageButton;
import net.r401.makimaru3.R;
import net.r401.makimaru3.UserConfig;
import net.r401.makimaru3.UserConfigParam;
import net.r401.makimaru3.article.model.ColorSet;
import net.r401.makimaru3.fragment.BaseFragment;

/**
 * 「設定」ウィンドウ
 * <BR>
 */
public class ModeSettingFragment extends BaseFragment {
    /**
     * Log tag used for lifecycle and button messages.
     */
    public final static String TAG = "ModeSettingFragment";

    /**
     * Setup methods that load saved values, and their listeners, read and write through this, so
     * they must run after it is created in onActivityCreated.
     */
    private UserConfig userConfig;

    // レイアウト
    private Spinner writingDirectionSpinner;
    private Spinner fontNameSpinner;
    private Spinner colorSetSpinner;
    private SeekBar scrollSeekBar;
    private SeekBar brightSeekBar;
    private CheckBox brightSystemCheck;
    private CheckBox textSelectableCheck;
    private ImageButton reloadButton;

    private TextView fontSizeValue;
    private TextView lineHeightValue;
    private TextView marginValue;

    private Button fontSizePlusButton;
    private Button fontSizeMinusButton;
    private Button lineHeightPlusButton;
    private Button lineHeightMinusButton;
    private Button marginPlusButton;
    private Button marginMinusButton;

    // 設定
    private int writingDirection;
    /**
     * Read from the "y" argument, shown on the 0..100 scroll bar, and replaced by the bar's value
     * when a drag ends.
     */
    private float scrollPosition;
    private int fontName;
    private ColorSet colorSet;
    private int fontSize;
    private float lineHeight;
    private int margin;
    private Boolean brightSystem;
    /**
     * Clamped to 1..99 whenever it comes from the seek bar.
     */
    private int brightValue;
    /**
     * Toggled on each click rather than read from the check box, so it matches the box only
     * because both start from the same saved value.
     */
    private boolean textSelectable;

    /**
     * Passes the current scroll position as the "y" argument; onActivityCreated reads it back,
     * falling back to 0 when there are no arguments.
     */
    public static ModeSettingFragment newInstance(float y) {
        ModeSettingFragment fragment = new ModeSettingFragment();

        Bundle args = new Bundle();
        args.putFloat("y", y);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log(TAG, "onActivityCreated");

        Bundle args = getArguments();
        if (args != null) {
            this.scrollPosition = args.getFloat("y", 0);
        } else {
            this.scrollPosition = 0;
        }

        // Created here because onActivityCreated follows onCreateView in the fragment lifecycle,
        // so the view fields the setup calls below touch are already bound.
        userConfig = new UserConfig(mainActivity);

        // 各種コントロールのセットアップ
        setupWritingDirection();
        setupFontName();
        setupColorSet();
        setupFontSize();
        setupMargin();
        setupLineHeight();
        setupScrollBar();
        setupBrightness();
        bindTextSelectable();
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without attaching to container (false), since the returned view is added by the
        // fragment manager.
        View view = inflater.inflate(R.layout.fragment_mode_setting, container, false);

        // レイアウト設定
        writingDirectionSpinner = view.findViewById(R.id.writing_direction);
        fontNameSpinner = view.findViewById(R.id.font_name);
        fontSizeValue = view.findViewById(R.id.value_font_size);
        fontSizePlusButton = view.findViewById(R.id.button_font_size_plus);
        fontSizeMinusButton = view.findViewById(R.id.button_font_size_minus);
        lineHeightValue = view.findViewById(R.id.value_line_height);
        lineHeightPlusButton = view.findViewById(R.id.button_line_height_plus);
        lineHeightMinusButton = view.findViewById(R.id.button_line_height_minus);
        marginValue = view.findViewById(R.id.value_margin);
        marginPlusButton = view.findViewById(R.id.button_margin_plus);
        marginMinusButton = view.findViewById(R.id.button_margin_minus);
        colorSetSpinner = view.findViewById(R.id.color_set);
        scrollSeekBar = view.findViewById(R.id.seek_article_scroll);
        reloadButton = view.findViewById(R.id.bt_reload);
        brightSeekBar = view.findViewById(R.id.seek_bright_value);
        brightSystemCheck = view.findViewById(R.id.cb_bright_system);
        textSelectableCheck = view.findViewById(R.id.text_selectable);

        RelativeLayout outerSelectedArea = view.findViewById(R.id.design_outer);
        outerSelectedArea.setOnClickListener(this::onOuterClick);
        LinearLayout innerSelectedArea = view.findViewById(R.id.design_inner);
        // The inner and blank areas get listeners that do nothing: a view with a click listener
        // becomes clickable and consumes the tap, so taps inside the panel stop there instead of
        // reaching the outer area, whose listener closes the panel.
        innerSelectedArea.setOnClickListener(ModeSettingFragment::onInnerClick);
        LinearLayout blankSelectedArea = view.findViewById(R.id.ll2);
        blankSelectedArea.setOnClickListener(ModeSettingFragment::onBlankClick);

        return view;
    }

    private void bindTextSelectable() {
        this.textSelectable = userConfig.getBooleanParam(UserConfigParam.SP1_TEXT_SELECTABLE, false);
        textSelectableCheck.setChecked(this.textSelectable);
        // A click listener rather than a checked-change listener, so the setChecked call above
        // does not fire it and only user taps toggle the field.
        textSelectableCheck.setOnClickListener(this::onTextSelectableChanged);
    }

    private void setupWritingDirection() {
        // The saved value is used directly as the spinner position, so it must be 0 or 1 to match
        // the two entries added below.
        this.writingDirection = userConfig.getIntParam(UserConfigParam.SP1_WRITING_DIRECTION, 0);

        ArrayAdapter<String> arrayAdapter = createAdapter();
        arrayAdapter.add(context.getString(R.string.mode_writing_direction0));
        arrayAdapter.add(context.getString(R.string.mode_writing_direction1));
        writingDirectionSpinner.setAdapter(arrayAdapter);
        writingDirectionSpinner.setSelection(this.writingDirection);
        writingDirectionSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, final int position, final long id) {
                // Ignores a selection equal to the current value, such as the item already
                // selected above, so opening the panel does not reload the article.
                if (writingDirection != position) {
                    writingDirection = position;
                    userConfig.putIntParam(UserConfigParam.SP1_WRITING_DIRECTION, writingDirection);

                    // Writing direction takes effect by reloading the whole article rather than
                    // through an apply call like the other settings.
                    mainActivity.reloadArticle();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private ArrayAdapter<String> createAdapter() {
        // Each spinner gets its own adapter using the platform's simple item and dropdown layouts.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return arrayAdapter;
    }

    private void onOuterClick(View view) {
        Logger.log(TAG, "close : outer fragment");
        this.mainActivity.closePanel();
    }

    private static void onInnerClick(View view) {
        return;
    }

    private static void onBlankClick(View view) {
        return;
    }

    private void onBrightSystemChecked(View view) {
        // Reads the box after the click; turning system brightness off re-enables the slider and
        // moves it back to the saved manual value.
        this.brightSystem = brightSystemCheck.isChecked();
        brightSeekBar.setEnabled(!this.brightSystem);
        if (!this.brightSystem) {
            brightSeekBar.setProgress(this.brightValue);
        }
        this.mainActivity.applyBrightness(this.brightSystem, this.brightValue);
        // Only the flag is saved here; brightValue is saved when a slider drag ends.
        this.userConfig.putBooleanParam(UserConfigParam.SP1_BRIGHT_SYSTEM, this.brightSystem);
    }

    private void onReloadClick(View view) {
        // 記事を再読み込み
        mainActivity.reloadArticle();
    }

    private void onFontSizeMinusClick(View view) {
        // Steps by 1 and clamps to 10..30; at 10 a minus click gives 9, reset to 10, and that
        // unchanged value is still applied and saved.
        fontSize--;
        if (fontSize < 10) {
            fontSize = 10;
        }
        mainActivity.applyFontSize(fontSize);
        fontSizeValue.setText(String.valueOf(fontSize));
        userConfig.putIntParam(UserConfigParam.SP1_FONT_SIZE, fontSize);
    }

    private void onFontSizePlusClick(View view) {
        fontSize++;
        // At 30 a plus click gives 31, which is reset to 30.
        if (fontSize > 30) {
            fontSize = 30;
        }
        mainActivity.applyFontSize(fontSize);
        fontSizeValue.setText(String.valueOf(fontSize));
        userConfig.putIntParam(UserConfigParam.SP1_FONT_SIZE, fontSize);
    }

    private void onLineHeightMinusClick(View view) {
        // Subtracts 0.1 and rounds to two decimals so repeated steps do not build up float error:
        // 1.6 minus 0.1 gives a float near 1.5, times 100 rounds to 150, divided back gives 1.5,
        // so the label reads 1.5 rather than a long fraction.
        lineHeight = (float) (lineHeight - 0.1);
        lineHeight = (float)(Math.round(lineHeight * 100) / 100.0);
        if (lineHeight < 1) {
            lineHeight = 1;
        }
        mainActivity.applyLineHeight(lineHeight);
        lineHeightValue.setText(String.valueOf(lineHeight));
        userConfig.putFloatParam(UserConfigParam.SP1_LINE_HEIGHT, lineHeight);
    }

    private void onLineHeightPlusClick(View view) {
        lineHeight = (float) (lineHeight + 0.1);
        lineHeight = (float)(Math.round(lineHeight * 100.0) / 100.0);
        // Upper bound 2.1: from 2.1 a plus click rounds to 2.2, which is reset to 2.1f.
        if (lineHeight > 2.1) {
            lineHeight = 2.1f;
        }
        mainActivity.applyLineHeight(lineHeight);
        lineHeightValue.setText(String.valueOf(lineHeight));
        userConfig.putFloatParam(UserConfigParam.SP1_LINE_HEIGHT, lineHeight);
    }

    private void onMarginMinusClick(View view) {
        // Steps of 4 clamped to 16..64; from the default 32, eight plus clicks reach 64 and a
        // ninth is clamped back to 64.
        margin -= 4;
        if (margin < 16) {
            margin = 16;
        }
        mainActivity.applyMargin(margin);
        marginValue.setText(String.valueOf(margin));
        userConfig.putIntParam(UserConfigParam.SP1_MARGIN, margin);
    }

    private void onMarginPlusClick(View view) {
        margin += 4;
        if (margin > 64) {
            margin = 64;
        }
        mainActivity.applyMargin(margin);
        marginValue.setText(String.valueOf(margin));
        userConfig.putIntParam(UserConfigParam.SP1_MARGIN, margin);
    }

    /**
     * Same reload as onReloadClick; whichever was attached to reloadButton last is the one that
     * runs.
     */
    private void onReloadRequest(View view) {
        // 記事を再読み込み
        this.mainActivity.reloadArticle();
    }

    private void onTextSelectableChanged(View view) {
        // Flips the field instead of reading the box, then applies, saves and logs the new value.
        this.textSelectable = !this.textSelectable;
        this.mainActivity.applyTextSelectable(this.textSelectable);
        this.userConfig.putBooleanParam(UserConfigParam.SP1_TEXT_SELECTABLE, this.textSelectable);
        Logger.log(TAG, "BUTTON TextSelectable: " + this.textSelectable);
    }

    /**
     * 明るさ設定を行う
     */
    private void setupBrightness() {
        // Defaults favour system brightness with a manual value of 1, matching the slider's lower
        // clamp.
        this.brightValue = this.userConfig.getIntParam(UserConfigParam.SP1_BRIGHT_VALUE, 1);
        this.brightSystem = this.userConfig.getBooleanParam(UserConfigParam.SP1_BRIGHT_SYSTEM, true);

        /*
        【システム設定】
         */
        this.brightSystemCheck.setChecked( this.brightSystem );
        this.brightSystemCheck.setOnClickListener(this::onBrightSystemChecked);

        /*
        【明るさ】
         */
        brightSeekBar.setMax(100); //最大値設定
        // Set before the change listener is attached, so loading the saved value does not apply
        // brightness.
        brightSeekBar.setProgress(this.brightValue);
        brightSeekBar.setEnabled(!this.brightSystem);
        brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so any progress change, including a setProgress in
                // onBrightSystemChecked that changes the value, is applied at once; the clamp
                // keeps 0 and 100 out, e.g. 100 becomes 99.
                brightValue = progress;
                // 下限を1に設定する
                if (progress < 1){
                    brightValue = 1;
                }
                // 99を上限とする
                if (progress > 99){
                    brightValue = 99;
                }
                mainActivity.applyBrightness(brightSystem, brightValue);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            /**
             * スライドバーから手を放したタイミングで値を保存する
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies once more and saves only here, so a drag does not write the config on
                // every step.
                mainActivity.applyBrightness(brightSystem, brightValue);
                userConfig.putIntParam(UserConfigParam.SP1_BRIGHT_VALUE, brightValue);
            }
        });

        // 記事更新
        reloadButton.setOnClickListener(this::onReloadClick);
    }

    private void setupColorSet() {
        // Stored as an RGB string, defaulting to the white set's, and mapped back to a ColorSet.
        colorSet = ColorSet.fromRgb(userConfig.getStringParam(UserConfigParam.SP1_COLOR_SET, ColorSet.WHITE.getRgb()));

        ArrayAdapter<String> arrayAdapter = createAdapter();
        int selectedItemPosition = 0;

        // Adds one entry per ColorSet in values() order, so spinner positions follow that order;
        // the loaded set's position is selected, or 0 if none matches.
        int index = 0;
        for (ColorSet colorSet : ColorSet.values()) {
            arrayAdapter.add(colorSet.resolveColor(context));
            if (this.colorSet == colorSet) {
                selectedItemPosition = index;
            }
            index++;
        }
        colorSetSpinner.setAdapter(arrayAdapter);
        colorSetSpinner.setSelection(selectedItemPosition);
        colorSetSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, final int position, final long id) {
                // Maps the position back through the same values() order to its RGB string, then
                // saves and applies it; unlike writing direction there is no check for an
                // unchanged choice, so a repeated selection applies the same set again.
                int index = 0;
                String rgb = "";
                for (ColorSet colorSet : ColorSet.values()) {
                    if (index == position) {
                        rgb = colorSet.getRgb();
                    }
                    index++;
                }
                userConfig.putStringParam(UserConfigParam.SP1_COLOR_SET, rgb);
                ModeSettingFragment.this.colorSet = ColorSet.fromRgb(rgb);
                mainActivity.applyColorSet(ModeSettingFragment.this.colorSet);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupFontName() {
        // Default 1 selects the second of the six entries; the position is saved and passed to
        // applyFontName unchanged, so saved values index this list.
        fontName = userConfig.getIntParam(UserConfigParam.SP1_FONT_NAME, 1);

        ArrayAdapter<String> arrayAdapter = createAdapter();
        arrayAdapter.add(context.getString(R.string.font_name0));
        arrayAdapter.add(context.getString(R.string.font_name1));
        arrayAdapter.add(context.getString(R.string.font_name2));
        arrayAdapter.add(context.getString(R.string.font_name3));
        arrayAdapter.add(context.getString(R.string.font_name4));
        arrayAdapter.add(context.getString(R.string.font_name5));
        fontNameSpinner.setAdapter(arrayAdapter);
        fontNameSpinner.setSelection(fontName);
        fontNameSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, final int position, final long id) {
                fontName = position;
                userConfig.putIntParam(UserConfigParam.SP1_FONT_NAME, fontName);
                mainActivity.applyFontName(fontName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupFontSize() {
        // Default 20; the 10..30 bounds are enforced only by the buttons, so a stored value is
        // shown as loaded until the first click.
        fontSize = userConfig.getIntParam(UserConfigParam.SP1_FONT_SIZE, 20);

        fontSizeValue.setText(String.valueOf(fontSize));
        fontSizeMinusButton.setOnClickListener(this::onFontSizeMinusClick);
        fontSizePlusButton.setOnClickListener(this::onFontSizePlusClick);
    }

    private void setupLineHeight() {
        // Default 1.6, adjusted by the buttons in steps of 0.1 within 1..2.1.
        lineHeight  = userConfig.getFloatParam(UserConfigParam.SP1_LINE_HEIGHT, 1.6f);

        lineHeightValue.setText(String.valueOf(lineHeight));
        lineHeightMinusButton.setOnClickListener(this::onLineHeightMinusClick);
        lineHeightPlusButton.setOnClickListener(this::onLineHeightPlusClick);
    }

    private void setupMargin() {
        // Default 32, a multiple of the button step of 4.
        margin = userConfig.getIntParam(UserConfigParam.SP1_MARGIN, 32);

        marginValue.setText(String.valueOf(margin));
        marginMinusButton.setOnClickListener(this::onMarginMinusClick);
        marginPlusButton.setOnClickListener(this::onMarginPlusClick);
    }

    private void setupScrollBar() {
        // Range 0..100; the float position is cast down, e.g. 42.7 shows as 42.
        scrollSeekBar.setMax(100);
        scrollSeekBar.setProgress((int) scrollPosition);
        scrollSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Holds the last reported progress, starting from the bar's own. It is applied again when
            // the finger lifts and kept in scrollPosition.
            int progress = scrollSeekBar.getProgress();

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                progress = value;
                // Scrolls the article on every change, whether from the user or not.
                mainActivity.applyScrollPosition(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            /**
             * スライドバーから手を放したタイミングで位置を適用する
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                scrollPosition = progress;
                mainActivity.applyScrollPosition(scrollPosition);
            }
        });

        // Replaces the onReloadClick listener that setupBrightness put on the same button, since a
        // view keeps one click listener.
        reloadButton.setOnClickListener(this::onReloadRequest);
    }
}
