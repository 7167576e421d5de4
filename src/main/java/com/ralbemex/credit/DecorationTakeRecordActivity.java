/*
 * Records one decoration expense: the user picks a category tab and a sub-category tile, types an
 * amount on the in-layout DecorationKeyboard, may add a remark, and then saves a new record or
 * updates an existing one through DecorationDao. onCreate reads the category list, an optional
 * record to edit and a start index from the intent, and pre-marks the edited record's
 * sub-category. initViews then wires the tabs, the grid adapter, the keyboard and the scroll
 * listener. currentCategory and selectedSubCategory are shared state that tab switches, tile taps,
 * custom sub-category creation and deletion all update, and the ok key reads both to build the
 * record. Saved records and sub-category changes are posted on the default EventBus.
 */
package com.ralbemex.credit;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.adapter.SubCategoryGridAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.database.DecorationDao;
import com.ralbemex.data.DecorationCategoryData;
import com.ralbemex.data.DecorationItemRecordData;
import com.ralbemex.data.DecorationSubCategoryData;
import com.ralbemex.data.DecorationSummaryData;
import com.ralbemex.ui.CaiyiSwitchTitle;
import com.ralbemex.ui.CustomScrollview;
import com.ralbemex.ui.DecorationKeyboard;
import com.ralbemex.ui.DecorationLinearLayout;
import com.ralbemex.ui.DecorationSubCategoryDialog;
import com.ralbemex.ui.InnerGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DecorationTakeRecordActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener, CaiyiSwitchTitle.OnTabSelectListener, DecorationKeyboard.KeyClickListener {

    private InnerGridView subCategoryGrid;
    private SubCategoryGridAdapter subCategoryAdapter;
    private DecorationSubCategoryDialog customDialog;
    /**
     * Set by the custom dialog's confirm just before it calls refreshSubCategories. That method
     * then selects the newly loaded tile, scrolls down, opens the keyboard and clears the flag.
     */
    private boolean pendingSelect;
    private DecorationLinearLayout contentLayout;

    private CustomScrollview scroller;
    private CaiyiSwitchTitle switchTitle;
    private TextView completeText;

    private List<DecorationCategoryData> categories;
    /**
     * Tab titles, filled in the same order as categories, so a tab index is also an index into
     * categories.
     */
    private List<String> categoryNames = new ArrayList<>();
    private DecorationCategoryData currentCategory;

    private DecorationKeyboard keyboard;
    private View keyboardView;
    private EditText remarkEdit;
    private View remarkView;
    private EditText valueEdit;
    private View valueView;

    private InputMethodManager inputMethodManager;
    private DecorationDao dataManager;

    /**
     * 标记软键盘是否弹出，通过检测布局变化是否超过阈值
     */
    private boolean keyboardVisible;

    /**
     * Null means no sub-category is chosen, and validateAmount then refuses to save.
     */
    private DecorationSubCategoryData selectedSubCategory;
    private View rootView;

    /**
     * Comes from the intent and defaults to 0. onCreate overrides it when the edited record's
     * category is found in the list.
     */
    private int categoryIndex;

    /**
     * Allows 1 to 7 integer digits, optionally followed by a dot and 1 or 2 decimals. For example
     * "1234567.89" and "0.5" match, while "12345678", "1.234", "1." and ".5" do not.
     */
    private Pattern amountPattern = Pattern.compile("^\\d{1,7}(\\.\\d{1,2})?$");

    /**
     * When non-null, the ok key updates this record in place instead of inserting a new one.
     */
    private DecorationItemRecordData editingRecord;

    /**
     * Used only to post Runnables to the thread that created the activity; handleMessage adds
     * nothing to the default behaviour.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoration_take_record);
        dataManager = DecorationDao.getInstance(getApplicationContext());
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The category list may be absent and is replaced by an empty list below. initViews still
        // reads categories.get(categoryIndex), so callers must pass at least one category.
        categories = getIntent().getParcelableArrayListExtra("decoration_category_list");
        editingRecord = getIntent().getParcelableExtra("record_data");
        categoryIndex = getIntent().getIntExtra("decoration_category_index", 0);

        if (categories == null) {
            categories = new ArrayList<>();
        }

        // Finds the tab whose id matches the record's category. If none matches, categoryIndex
        // keeps the value from the intent.
        if (editingRecord != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (editingRecord.getCategoryId() == categories.get(i).getCategoryId()) {
                    categoryIndex = i;
                    break;
                }
            }

            // Pre-marks the record's sub-category so that findSelectedIndex in initViews picks it
            // instead of defaulting to the first tile.
            if (categories.get(categoryIndex).getSubCategoryData() != null) {
                for (DecorationSubCategoryData item : categories.get(categoryIndex).getSubCategoryData()) {
                    if (item.getSubCategoryId() == editingRecord.getSubCategoryId()) {
                        item.setSelected(true);
                        break;
                    }
                }
            }
        }

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets onLayoutChange infer whether the system soft keyboard is showing from changes in
        // the root view's height.
        rootView.addOnLayoutChangeListener(this);
    }

    private void initViews() {
        ImageView backImage = (ImageView) findViewById(R.id.header_back);
        backImage.setOnClickListener(this);
        backImage.setImageResource(R.drawable.btn_close);
        ((TextView) findViewById(R.id.header_title)).setText("记一笔");
        rootView = findViewById(R.id.root_view);
        switchTitle = (CaiyiSwitchTitle) findViewById(R.id.switch_title);
        scroller = (CustomScrollview) findViewById(R.id.scroller);
        subCategoryGrid = (InnerGridView) findViewById(R.id.sub_category_grid);
        contentLayout = (DecorationLinearLayout) findViewById(R.id.content);
        completeText = (TextView) findViewById(R.id.header_right);
        completeText.setText("完成");
        completeText.setTextColor(getResources().getColor(R.color.decoration_green));
        completeText.setOnClickListener(this);

        keyboard = (DecorationKeyboard) findViewById(R.id.decoration_keyboard);
        keyboard.setOnKeyClickListener(this);
        remarkEdit = (EditText) keyboard.findViewById(R.id.remark_edit);
        valueEdit = (EditText) keyboard.findViewById(R.id.value_edit);
        remarkView = keyboard.findViewById(R.id.remark_view);
        valueView = keyboard.findViewById(R.id.value_view);
        keyboard.findViewById(R.id.remark_btn).setOnClickListener(this);
        keyboard.findViewById(R.id.complete_btn).setOnClickListener(this);

        keyboardView = keyboard.findViewById(R.id.keyboard);

        setupInputListeners();

        // Builds the tab titles before binding them, so the tab order matches categories.
        for (DecorationCategoryData category : categories) {
            categoryNames.add(category.getName());
        }
        switchTitle.bindTitles(categoryNames, this);
        subCategoryGrid.setAdapter(subCategoryAdapter = new SubCategoryGridAdapter(this));

        switchTitle.selectTab(categoryIndex);

        currentCategory = categories.get(categoryIndex);
        // A default selection is made only when the category has more than one sub-category. With
        // zero or one, selectedSubCategory stays null until a tile is tapped.
        if (currentCategory != null && currentCategory.getSubCategoryData() != null && currentCategory.getSubCategoryData().size() > 1) {
            int selected = findSelectedIndex();
            if (selected == -1) {
                // With no earlier selection, the first tile is marked. For the category named
                // "自定义" the tile stays marked but selectedSubCategory is cleared again, so the
                // user must tap a tile before saving.
                selectedSubCategory = currentCategory.getSubCategoryData().get(0);
                selectedSubCategory.setSelected(true);
                if (currentCategory.getName().equals("自定义")) {
                    selectedSubCategory = null;
                }
            } else {
                selectedSubCategory = currentCategory.getSubCategoryData().get(selected);
            }
        }

        if (editingRecord != null) {
            remarkEdit.setText(editingRecord.getRemark());
            // Concatenating with "" turns the float into text: 12.5f becomes "12.5" and 100f
            // becomes "100.0", and both still match amountPattern.
            valueEdit.setText(editingRecord.getExpenditure() + "");
        }
        subCategoryAdapter.replaceItems(currentCategory.getSubCategoryData());

        subCategoryAdapter.setListener(new SubCategoryGridAdapter.SubCategoryListener() {
            @Override
            public void onItemSelected(DecorationSubCategoryData subCategory) {
                // Tapping the "自定义" tile opens the creation dialog instead of selecting it. Any
                // other tap selects that tile exclusively and opens the custom keyboard if it is
                // hidden.
                if ("自定义".equals(subCategory.getName())) {
                    showCustomDialog();
                } else {
                    selectedSubCategory = subCategory;
                    clearOtherSelections(selectedSubCategory);
                    subCategoryAdapter.notifyDataSetChanged();

                    //自动弹出键盘
                    if (!keyboard.isKeyboardVisible()) {
                        keyboard.toggle();
                    }
                }
            }

            @Override
            public void onItemDelete(DecorationSubCategoryData subCategory) {
                // Updates the sub-category in the database, then rebuilds both in-memory lists
                // from the database through refreshSubCategories.
                dataManager.updateSubCategory(subCategory, false);
                refreshSubCategories(subCategory);
            }

            @Override
            public void onItemLongPressed(DecorationSubCategoryData subCategory) {
                setDeleteMode(true);
            }

            @Override
            public void onDataChanged() {
                keyboard.clearInput();
            }
        });

        //解决滚动事件
        scroller.setOnScrollLisener(new CustomScrollview.ScrollListener() {
            @Override
            public void onScroll() {
                // Scrolling hides whichever keyboard is up: the custom one through hide(), and the
                // system one through the input method manager when onLayoutChange has flagged it
                // as shown.
                if (keyboard.isKeyboardVisible()) {
                    keyboard.hide();
                }
                if (keyboardVisible && !keyboard.isKeyboardVisible()) {
                    inputMethodManager.hideSoftInputFromWindow(keyboard.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Sets the delete badge on every tile of the current category and redraws the grid. The
     * header's "完成" text is visible only in delete mode, and tapping it (header_right) calls this
     * method with false.
     */
    private void setDeleteMode(boolean isEdit) {
        for (DecorationSubCategoryData data : currentCategory.getSubCategoryData()) {
            data.setShowDelete(isEdit);
        }
        subCategoryAdapter.replaceItems(currentCategory.getSubCategoryData());
        if (isEdit) {
            completeText.setVisibility(View.VISIBLE);
        } else {
            completeText.setVisibility(View.GONE);
        }
    }

    private void setupInputListeners() {
        //备注获得焦点时收起键盘，失去焦点时展开
        remarkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the remark field has focus, the custom keyboard is collapsed so the system
                // input method can be used. It expands again when focus leaves.
                if (hasFocus) {
                    keyboard.collapse();
                } else {
                    keyboard.expand();
                }
            }
        });

        //输入金额事件
        valueEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Switches to TYPE_NULL while hiding the system input method and showing the
                // custom keyboard, then restores the original type. Returning false lets the
                // EditText handle the touch itself.
                int inputType = valueEdit.getInputType();
                valueEdit.setInputType(InputType.TYPE_NULL);
                if (keyboardVisible) {
                    inputMethodManager.hideSoftInputFromWindow(
                            keyboard.getWindowToken(), 0);
                }
                if (!keyboard.isKeyboardVisible()) {
                    keyboard.toggle();
                }
                valueEdit.setInputType(inputType);
                return false;
            }
        });

        //自动将光标移到最后
        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end, because onKeyClick appends digits to the end and
                // deletes from the end.
                valueEdit.setSelection(valueEdit.getText().length());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:
                setDeleteMode(false);
                break;
            case R.id.remark_btn:
                // Swaps the amount row for the remark row, focuses the remark field and toggles
                // the system input method for it.
                valueView.setVisibility(View.GONE);
                remarkView.setVisibility(View.VISIBLE);
                remarkEdit.requestFocus();
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.complete_btn:
                // Clearing the remark focus triggers its focus listener, which expands the custom
                // keyboard again before the amount row returns.
                remarkEdit.clearFocus();
                if (keyboardVisible) {
                    inputMethodManager.hideSoftInputFromWindow(
                            keyboard.getWindowToken(), 0);
                }
                valueView.setVisibility(View.VISIBLE);
                remarkView.setVisibility(View.GONE);
                break;
            default:
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_bottom_none, R.anim.push_bottom_out);
    }

    public void refreshSubCategories(DecorationSubCategoryData selectedCategory) {
        // Reloads the current category's sub-categories from the database. Before the list is
        // rebuilt, the method keeps its last element and reads the delete-mode flag from its first
        // element, so the list must not be empty.
        List<DecorationSubCategoryData> data = dataManager.getSubCategoriesByCategory(currentCategory.getCategoryId());

        DecorationSubCategoryData addItem = currentCategory.getSubCategoryData().get(currentCategory.getSubCategoryData().size() - 1);
        boolean showDelete = currentCategory.getSubCategoryData().get(0).isShowDelete();

        // This local shadows the field and is looked up by id in categories. If no category
        // matches, nothing is rebuilt and no event is posted.
        DecorationCategoryData currentCategory = findCategoryById(this.currentCategory.getCategoryId());
        if (currentCategory != null) {
            this.currentCategory.getSubCategoryData().clear();
            this.currentCategory.getSubCategoryData().addAll(data);
            this.currentCategory.getSubCategoryData().add(addItem);

            currentCategory.getSubCategoryData().clear();
            currentCategory.getSubCategoryData().addAll(data);
            currentCategory.getSubCategoryData().add(addItem);
            // Rebuilding the list from the database can drop the old selection, so a default is
            // re-established before the pending selection below may override it.
            ensureDefaultSelection();

            if (pendingSelect) {
                // Picks the element just before the re-appended last item, which is the last row
                // returned by the database. For example, 5 rows plus the kept item gives a size of
                // 6, so index 4 is chosen.
                selectedSubCategory = this.currentCategory.getSubCategoryData().get(this.currentCategory.getSubCategoryData().size() - 2);
                clearOtherSelections(selectedSubCategory);
                selectedSubCategory.setSelected(true);
                // Posted so that it runs after this method returns, which includes the
                // replaceItems call below.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scroller.fullScroll(View.FOCUS_DOWN);
                        if (!keyboard.isKeyboardVisible()) {
                            keyboard.toggle();
                        }
                    }
                });
                pendingSelect = false;
            }

            //处于删除模式时，仅在仍有自定义子分类时保持删除模式
            if (showDelete) {
                if (hasCustomSubCategories()) {
                    setDeleteMode(true);
                } else {
                    setDeleteMode(false);
                }
            } else {
                subCategoryAdapter.replaceItems(this.currentCategory.getSubCategoryData());
            }
            EventBus.getDefault().post(selectedCategory);
        }
    }

    /**
     * Scans every element, including the kept last one, and returns true as soon as any id exceeds
     * the fixed constant.
     */
    private boolean hasCustomSubCategories() {
        if (currentCategory.getSubCategoryData() != null) {
            for (DecorationSubCategoryData t : currentCategory.getSubCategoryData()) {
                if (t.getSubCategoryId() > 1467857119221L) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Linear search by id that returns the first match, or null when no category has that id.
     */
    private DecorationCategoryData findCategoryById(int categoryId) {
        for (DecorationCategoryData t : categories) {
            if (t.getCategoryId() == categoryId) {
                return t;
            }
        }
        return null;
    }

    @Override
    public void onTabSelected(int index) {
        // Requires the new tab's sub-category list to be non-empty, because ensureDefaultSelection
        // reads its first element. Selection flags in the previously shown category are left as
        // they were.
        currentCategory = categories.get(index);
        ensureDefaultSelection();
        subCategoryAdapter.replaceItems(currentCategory.getSubCategoryData());
    }

    /**
     * Requires a non-empty list. If the first item is "自定义", nothing is selected. An existing
     * selection is kept and becomes selectedSubCategory.
     */
    private void ensureDefaultSelection() {
        //没有选中项时默认选中第一项
        int selected = findSelectedIndex();
        // Also -1 when a "自定义" item comes before any selected one, because findSelectedIndex stops
        // scanning there.
        if (selected == -1) {
            if ("自定义".equals(currentCategory.getSubCategoryData().get(0).getName())) {
                selectedSubCategory = null;
            } else {
                currentCategory.getSubCategoryData().get(0).setSelected(true);
                selectedSubCategory = currentCategory.getSubCategoryData().get(0);
            }
        } else {
            selectedSubCategory = currentCategory.getSubCategoryData().get(selected);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A height change counts only when it exceeds 100 pixels and neither bottom is 0, which
        // skips the first layout. For example, oldBottom 1800 and bottom 1000 gives a shrink of
        // 800, so the soft keyboard is marked visible. Growing back marks it hidden and clears the
        // remark focus.
        if (bottom != 0 && oldBottom != 0 && oldBottom - bottom > 100) {
            keyboardVisible = true;
        } else if (bottom != 0 && oldBottom != 0 && bottom - oldBottom > 100) {
            keyboardVisible = false;
            remarkEdit.clearFocus();
        }
    }

    @Override
    public void onKeyClick(DecorationKeyboard.KeyType keyType, String keyName) {
        // Number keys fall through to the append at the end. Operator and clear keys append
        // nothing, clear first empties the field, del trims and returns, and ok validates and then
        // saves or updates.
        switch (keyType) {
            case num:
                break;
            case operator:
                keyName = "";
                break;
            case ok:
                if (!validateAmount()) {
                    return;
                }
                // In edit mode the method returns after updating, so the append below runs only
                // for the new-record path.
                if (editingRecord != null) {
                    if (updateExistingRecord()) {
                        finish();
                    } else {
                        showToast("修改失败");
                    }
                    return;
                } else {
                    if (saveNewRecord()) {
                        finish();
                    } else {
                        showToast("新增记录失败");
                    }
                }
                keyName = "";
                break;
            case del:
                String oldText = valueEdit.getText().toString();
                if (!TextUtils.isEmpty(oldText)) {
                    valueEdit.getSelectionEnd();
                    // Drops the last character, so "12.5" becomes "12.". An empty field is left
                    // unchanged.
                    String newText = oldText.substring(0, oldText.length() - 1);
                    valueEdit.setText(newText);
                }
                return;
            case clear:
                valueEdit.setText("");
            default:
                keyName = "";
                break;
        }
        valueEdit.setText(valueEdit.getText() + keyName);
    }

    private boolean saveNewRecord() {
        // Runs only after validateAmount, so selectedSubCategory is non-null and the text matches
        // amountPattern before it is parsed.
        DecorationItemRecordData record = new DecorationItemRecordData();
        record.setBookId(currentCategory.getBookId());
        record.setCategoryId(currentCategory.getCategoryId());
        record.setSubCategoryId(selectedSubCategory.getSubCategoryId());

        try {
            record.setExpenditure(Float.parseFloat(valueEdit.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        record.setRemark(remarkEdit.getText().toString());

        // Describes the new record as a summary with a count of one and its amount as the total.
        // It is posted on the EventBus only if the insert succeeds.
        DecorationSummaryData summary = new DecorationSummaryData();
        summary.setName(selectedSubCategory.getName());
        summary.setRecordSize(1);
        summary.setRemarks(record.getRemark());
        summary.setTotalExpenditure(record.getExpenditure());
        summary.setSubCategoryId(selectedSubCategory.getSubCategoryId());
        summary.setCategoryId(currentCategory.getCategoryId());

        boolean result;
        // The assignment stores insertRecord's result, which is also returned to onKeyClick to
        // decide between closing the screen and showing a toast.
        if (result = dataManager.insertRecord(record)) {
            //刷新
            EventBus.getDefault().post(summary);
        }
        return result;
    }

    /**
     * Overwrites the edited record's category, sub-category, amount and remark in place; its book
     * id is left unchanged. The same object is posted after a successful update.
     */
    private boolean updateExistingRecord() {
        boolean result = false;
        editingRecord.setCategoryId(currentCategory.getCategoryId());
        editingRecord.setSubCategoryId(selectedSubCategory.getSubCategoryId());

        try {
            editingRecord.setExpenditure(Float.parseFloat(valueEdit.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        editingRecord.setRemark(remarkEdit.getText().toString());

        if (result = dataManager.updateRecord(editingRecord, false)) {
            EventBus.getDefault().post(editingRecord);
        }

        return result;
    }

    /**
     * Checks the sub-category before the amount and shows exactly one toast on failure. Empty text
     * fails before the pattern is applied.
     */
    private boolean validateAmount() {
        boolean result = false;
        if (selectedSubCategory == null) {
            showToast("请选择一个分类");
        } else if (!TextUtils.isEmpty(valueEdit.getText()) && amountPattern.matcher(valueEdit.getText()).matches()) {
            result = true;
        } else {
            showToast("请输入有效金额");
        }
        return result;
    }

    /**
     * Returns the index of the first selected item in list order. It returns -1 when it reaches an
     * item named "自定义" first, when nothing is selected, or when there is no list.
     */
    private int findSelectedIndex() {
        if (currentCategory != null && currentCategory.getSubCategoryData() != null) {
            int index;
            for (index = 0; index < currentCategory.getSubCategoryData().size(); index++) {
                if ("自定义".equals(currentCategory.getSubCategoryData().get(index).getName())) {
                    return -1;
                }
                if (currentCategory.getSubCategoryData().get(index).isSelected()) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Compares by sub-category id, not by object identity, and leaves the matching item's own flag
     * untouched; callers set it where needed.
     */
    private void clearOtherSelections(DecorationSubCategoryData selected) {
        if (selected != null && currentCategory != null && currentCategory.getSubCategoryData() != null) {
            for (DecorationSubCategoryData sub : currentCategory.getSubCategoryData()) {
                if (selected.getSubCategoryId() != sub.getSubCategoryId()) {
                    sub.setSelected(false);
                }
            }
        }
    }

    private void showCustomDialog() {
        // The dialog is built once and cached, so later opens only refresh its logo for the
        // current category. Its confirm callback reads currentCategory when it runs, so the new
        // sub-category joins whichever tab is showing at that moment.
        if (customDialog == null) {
            DecorationSubCategoryDialog.Builder builder = new DecorationSubCategoryDialog.Builder(this)
                    .setLogoType(currentCategory.getCategoryId())
                    .setListener(new DecorationSubCategoryDialog.Builder.SubCategoryListener() {
                        @Override
                        public void onCancel() {
                            customDialog.dismiss();
                        }

                        @Override
                        public void onConfirm(DecorationSubCategoryData subCategory) {
                            subCategory.setCategoryId(currentCategory.getCategoryId());
                            dataManager.insertSubCategory(subCategory);
                            // Must be set before refreshSubCategories, which consumes the flag and
                            // clears it.
                            pendingSelect = true;
                            refreshSubCategories(subCategory);
                            customDialog.dismiss();
                        }
                    });
            customDialog = builder.create();
            customDialog.show();
        } else {
            customDialog.showLogo(currentCategory.getCategoryId());
            if (!customDialog.isShowing()) {
                customDialog.show();
            }
        }

        customDialog.showKeyboardDelayed(handler);
    }
}
