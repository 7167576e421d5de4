/*
 * Collects a bare car price and three choices (import status, seat count, engine capacity), shows
 * a short explanatory popup for each, and starts CarTaxResultActivity with the values. onCreate
 * builds the option lists and the info dialog before onCreateView wires the views, so every list
 * exists before any picker opens. One shared ListDialog serves all three choices. onClick records
 * which choice is open in selectedType and loads that choice's list, and the dialog's callback
 * reads selectedType to decide which TextView gets the picked string.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.ui.ListDialog;
import com.ralbemex.ui.ProductListDialog;

import java.util.ArrayList;
import java.util.List;

public class FragmentCarTax extends Fragment implements View.OnClickListener {


    private EditText totalPriceEdit;

    private TextView jinkouSelect;
    private TextView seatingSelect;
    private TextView engineCapacitySelect;

    /**
     * These tags are values for selectedType. They are final and initialized with constants, so
     * they can serve as case labels in the picker callback's switch.
     */
    private final int typeJinkou = 1;
    private final int typeSeating = 2;
    private final int typeEngine = 3;
    /**
     * Set by onClick just before showOptionPicker and read later by the picker callback. It keeps
     * its last value, so a selection always lands in the field whose picker was opened most
     * recently.
     */
    private int selectedType;

    /**
     * Filled once in initData from string resources. The picker callback indexes them with the row
     * position the dialog returns, so each list must keep the order in which it was shown.
     */
    private List<String> jinkouOptions;
    private List<String> seatingOptions;
    private List<String> capacityOptions;

    private ListDialog optionPicker;

    private ProductListDialog infoDialog;
    /**
     * One MainQuickData and one list are reused by all three info popups. Each click overwrites
     * the title and subtitle and rebuilds the list, so the dialog shows exactly one entry.
     */
    private MainQuickData infoData;
    private List<MainQuickData> infoList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the option lists and the info dialog already exist when
        // initViews attaches the click handlers.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_car_tax,container,false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView headerTitle = (TextView) rootView.findViewById(R.id.header_title);
        headerTitle.setText(getResources().getString(R.string.car_tax_title));

        totalPriceEdit = (EditText)rootView.findViewById(R.id.total_price_edit);

        jinkouSelect = (TextView)rootView.findViewById(R.id.jinkou_select);
        seatingSelect = (TextView)rootView.findViewById(R.id.seating_text_select);
        engineCapacitySelect = (TextView)rootView.findViewById(R.id.engine_capacity_select);

        jinkouSelect.setOnClickListener(this);
        seatingSelect.setOnClickListener(this);
        engineCapacitySelect.setOnClickListener(this);

        // The label views open explanatory popups, while the *_select views beside them open the
        // option picker.
        rootView.findViewById(R.id.jinkou_text).setOnClickListener(this);
        rootView.findViewById(R.id.seating_text).setOnClickListener(this);
        rootView.findViewById(R.id.engine_capacity_text).setOnClickListener(this);
        rootView.findViewById(R.id.bt_calculation).setOnClickListener(this);

        // Created with an empty title and no items. showOptionPicker supplies the items each time
        // the picker opens.
        optionPicker = new ListDialog(getActivity(),  "", new ListDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(int which) {
                switch (selectedType) {
                    case typeJinkou:
                        // Example: the engine picker is open and the user taps the third row, so
                        // which = 2 and the capacity_1_6_2_0 text is written into
                        // engineCapacitySelect.
                        jinkouSelect.setText(jinkouOptions.get(which));
                        break;
                    case typeSeating:
                        seatingSelect.setText(seatingOptions.get(which));
                        break;
                    case typeEngine:
                        engineCapacitySelect.setText(capacityOptions.get(which));
                        break;
                    default:
                        break;
                }

            }
        });

        rootView.findViewById(R.id.rl_comment_bg).setBackgroundColor(getResources().getColor(R.color.common_blue));
        headerTitle.setTextColor(getResources().getColor(R.color.white));
    }

    private void initData() {
        jinkouOptions = new ArrayList<>();
        seatingOptions = new ArrayList<>();
        capacityOptions = new ArrayList<>();

        jinkouOptions.add(getResources().getString(R.string.type_guochan));
        jinkouOptions.add(getResources().getString(R.string.type_jinkou));

        seatingOptions.add(getResources().getString(R.string.seating_less6));
        seatingOptions.add(getResources().getString(R.string.seating_more6));

        // Ordered from the smallest engine range to the largest. FragmentCarTaxResult maps these
        // same resource strings to fixed use-tax amounts, so the text shown here must stay equal
        // to those resources.
        capacityOptions.add(getResources().getString(R.string.capacity_1_0));
        capacityOptions.add(getResources().getString(R.string.capacity_1_0_1_6));
        capacityOptions.add(getResources().getString(R.string.capacity_1_6_2_0));
        capacityOptions.add(getResources().getString(R.string.capacity_2_0_2_5));
        capacityOptions.add(getResources().getString(R.string.capacity_2_5_3_0));
        capacityOptions.add(getResources().getString(R.string.capacity_3_0_4_0));
        capacityOptions.add(getResources().getString(R.string.capacity_4_0));

        infoDialog = new ProductListDialog(getActivity());
        infoData = new MainQuickData();
        infoList = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.header_back:
                getActivity().finish();
                break;

            case R.id.jinkou_text:
                infoData.setTitle("是否为进口车");
                infoData.setSubTitle("进口车与国产车在购买玻璃单独破碎险中，费率会有所不同。其中，进口车为0.25%；国产车为0.15%");
                // Clearing first keeps the list at one element even after repeated taps.
                infoList.clear();
                infoList.add(infoData);
                infoDialog.setItems(infoList);
                infoDialog.toggleDialog();
                break;

            case R.id.jinkou_select:
                // selectedType must be set before the picker opens so that the callback writes the
                // choice into jinkouSelect.
                selectedType = typeJinkou;
                showOptionPicker(jinkouOptions);
                break;

            case R.id.seating_text:
                infoData.setTitle("汽车座位数");
                infoData.setSubTitle("汽车座位小于等于6座的强制险为950/年；大于6座为1100/年");
                infoList.clear();
                infoList.add(infoData);
                infoDialog.setItems(infoList);
                infoDialog.toggleDialog();
                break;

            case R.id.seating_text_select:
                selectedType = typeSeating;
                showOptionPicker(seatingOptions);
                break;

            case R.id.engine_capacity_text:
                infoData.setTitle("发动机排量");
                infoData.setSubTitle("发动机排量越大，车船使用税的费用就越大");
                infoList.clear();
                infoList.add(infoData);
                infoDialog.setItems(infoList);
                infoDialog.toggleDialog();
                break;

            case R.id.engine_capacity_select:
                selectedType = typeEngine;
                showOptionPicker(capacityOptions);
                break;

            case R.id.bt_calculation:
                // Empty text, or text that cannot be parsed as a float, asks for the price again.
                if (TextUtils.isEmpty(totalPriceEdit.getText())){
                    Toast.makeText(getActivity(),"请输入裸车价格",Toast.LENGTH_SHORT).show();
                } else {
                    float totalPrice;
                    try {
                        // String.valueOf turns the Editable into plain text. Input such as "12.5"
                        // becomes 12.5f, while "abc" throws and is handled by the catch below.
                        totalPrice = Float.parseFloat(String.valueOf(totalPriceEdit.getText()));
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(),"请输入裸车价格",Toast.LENGTH_SHORT).show();
                        // Leaves the switch without starting the result screen.
                        break;
                    }
                    Intent intent = new Intent(getActivity(), CarTaxResultActivity.class);
                    // These extra keys are the same names FragmentCarTaxResult reads from its
                    // arguments. The three choices are sent as their displayed text, so if no
                    // option was picked, the layout's initial text is sent instead.
                    intent.putExtra("totalPrice", totalPrice);
                    intent.putExtra("jinchukou",String.valueOf(jinkouSelect.getText()));
                    intent.putExtra("seating",String.valueOf(seatingSelect.getText()));
                    intent.putExtra("engineCapacity",String.valueOf(engineCapacitySelect.getText()));
                    getActivity().startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    private void showOptionPicker(List<String> options) {
        // Replaces the shared dialog's items on every call, so one ListDialog can show any of the
        // three lists.
        optionPicker.setItems(options);
        optionPicker.toggleDialog();
    }
}
