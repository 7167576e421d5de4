/*
 * Offers a year, month and day picker built from three wheels in a dialog, and reports the
 * confirmed date to an OnDateSelectedListener. The content view is inflated once in the
 * constructor. Each show call makes a new Dialog, looks up the wheels, binds the change listener
 * and refills the wheels from startYear and endYear, so the year-range setters only take effect
 * when called before show. A change on the year or month wheel rebuilds the day wheel with 28, 29,
 * 30 or 31 entries and keeps the day index where it can. On confirm, the current item of each
 * wheel is read back from the string array that fed it.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.adapter.WheelArrayAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.ui.widget.OnWheelChangedListener;
import com.ralbemex.ui.widget.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DateWheelDialog implements View.OnClickListener, OnWheelChangedListener {
    /**
     * 年份轮子
     */
    private WheelView yearWheel;

    /**
     * 月份轮子
     */
    private WheelView monthWheel;

    /**
     * 日期轮子
     */
    private WheelView dayWheel;

    /**
     * 确认按钮
     */
    private TextView confirmButton;

    /**
     * 对话框
     */
    private Dialog dialog;

    /**
     * 监听
     */
    private OnDateSelectedListener listener;

    /**
     * UI
     */
    private Context context;
    /**
     * Inflated once and reused by every show call.
     */
    private View contentView;
    /**
     * Created in the constructor and added to all three wheels in bindListeners.
     */
    private OnWheelChangedListener wheelListener;

    /**
     * 所有年份
     */
    private String[] years;

    /**
     * 所有月份
     */
    private String[] months;

    /**
     * 所有日期
     */
    private String[] days;

    protected Map<String, String[]> yearMonthMap = new HashMap<String, String[]>();

    protected Map<String, String[]> monthDayMap = new HashMap<String, String[]>();

    protected Map<String, String> stringMap = new HashMap<String, String>();

    /**
     * 已选年份
     */
    protected String selectedYear;

    /**
     * 已选月份
     */
    protected String selectedMonth;

    /**
     * 已选日期
     */
    protected String selectedDay = "";

    protected String defaultValue = "";

    /**
     * 结束年份
     */
    private int endYear = 2015;

    /**
     * 开始年份
     */
    private int startYear = 1900;

    public DateWheelDialog(Context context) {

        this.context = context;

        contentView = View.inflate(context, R.layout.dialog_time_wheel, null);

        // This anonymous listener is the one bindListeners adds to the wheels. It picks the month
        // length from the month's index, 0 for January to 11 for December.
        wheelListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                Log.i("newValue", "" + newValue);
                if (wheel == yearWheel) {
                    int i = Integer.parseInt(years[yearWheel.getCurrentItem()]);
                    boolean runNian = isLeapYear(i);
                    Log.i("cYear", i + "" + "===i");
                    Log.i("cYear", runNian + "" + "===runNian");
                    // 如果月份为2月
                    if (monthWheel.getCurrentItem() == 1) {
                        if (runNian) {
                            updateDays(29, dayWheel.getCurrentItem());
                        } else {
                            updateDays(28, dayWheel.getCurrentItem());
                        }
                    }

                } else if (wheel == monthWheel) {
                    int i = monthWheel.getCurrentItem();
                    String month = months[i];
                    String year = years[yearWheel.getCurrentItem()];
                    int currectDay = dayWheel.getCurrentItem();
                    switch (i) {
                        // 大月
                        case 0:
                        case 2:
                        case 4:
                        case 6:
                        case 7:
                        case 9:
                        case 11:
                            updateDays(31, currectDay);
                            break;
                        // 小月
                        case 3:
                        case 5:
                        case 8:
                        case 10:
                            updateDays(30, currectDay);
                            break;
                        // 2月
                        case 1:
                            // February's length comes from the year wheel's current label, parsed
                            // as a number.
                            int cYear = Integer.parseInt(year);
                            Log.i("cYear", cYear + "");
                            // 如果是闰年
                            if (isLeapYear(cYear)) {
                                updateDays(29, currectDay);
                            } else {
                                updateDays(28, currectDay);
                            }
                            break;
                    }
                } else if (wheel == dayWheel) {
                }
            }
        };
    }

    public void show() {
        dialog = new Dialog(context, R.style.dialog);

        // Order matters: the wheels must be found before listeners are bound to them and adapters
        // are set on them.
        findViews();
        bindListeners();
        setupWheels();

        // A view can have only one parent, so the content view is detached from the previous
        // dialog before it is set on the new one.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        dialog.setContentView(contentView);
        dialog.show();
    }

    private void findViews() {
        this.yearWheel = (WheelView) contentView.findViewById(R.id.id_province);
        this.monthWheel = (WheelView) contentView.findViewById(R.id.id_city);
        this.dayWheel = (WheelView) contentView.findViewById(R.id.id_district);
        this.confirmButton = (TextView) contentView.findViewById(R.id.btn_confirm);
    }

    private void bindListeners() {

        this.yearWheel.addChangingListener(wheelListener);
        this.monthWheel.addChangingListener(wheelListener);
        this.dayWheel.addChangingListener(wheelListener);
        this.confirmButton.setOnClickListener(this);
    }

    /**
     * 设置轮子
     */
    private void setupWheels() {

        ArrayList<String> yearList = buildYearList();

        this.years = new String[yearList.size()];
        for (int i = 0; i < yearList.size(); i++) {
            this.years[i] = yearList.get(i);
        }

        // The year labels feed the adapter and are also kept in years, so confirm can read the
        // chosen label by index.
        this.yearWheel.setViewAdapter(new WheelArrayAdapter<String>(context, this.years));
        // Index 90 counts from startYear; with the default start of 1900 it selects 1990.
        this.yearWheel.setCurrentItem(90);
        this.yearWheel.setVisibleItems(7);
        monthWheel.setVisibleItems(7);
        dayWheel.setVisibleItems(7);

        setupMonths();

        // The month wheel starts on January, so the day wheel starts with 31 days, on the first
        // day.
        updateDays(31, 0);
    }

    public void setStartYear(int startYear) {
        // Values of 1900 or less become 1900; e.g. 1850 gives 1900, while 1980 stays 1980.
        if (startYear > 1900) {
            this.startYear = startYear;
        } else {
            this.startYear = 1900;
        }
    }

    public void setEndYear(int endYear) {
        if (endYear > 1900) {
            this.endYear = endYear;
        } else {
            this.endYear = 1900;
        }
    }

    private ArrayList<String> buildYearList() {
        ArrayList<String> list = new ArrayList<String>();
        // One label per year from startYear to endYear inclusive; if startYear is after endYear,
        // the list is empty.
        for (int i = startYear; i <= endYear; i++) {
            list.add(i + "");
        }
        return list;
    }

    /**
     * 当轮子滚动结束的时候的回调
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        Log.i("newValue", "" + newValue);
        if (wheel == yearWheel) {
            int i = Integer.parseInt(years[yearWheel.getCurrentItem()]);
            boolean b = isLeapYear(i);
            Log.i("cYear", i + "" + "===i");
            Log.i("cYear", b + "" + "===runNian");
            // 如果当前月份是2月，更新一下数据
            if (monthWheel.getCurrentItem() == 1) {
                if (b) {
                    updateDays(29, dayWheel.getCurrentItem());
                } else {
                    updateDays(28, dayWheel.getCurrentItem());
                }
            }

        } else if (wheel == monthWheel) {
            String month = months[this.monthWheel.getCurrentItem()];
            String year = years[yearWheel.getCurrentItem()];
            switch (month) {
                case "1":
                case "3":
                case "5":
                case "7":
                case "8":
                case "10":
                case "12":
                    updateDays(31, dayWheel.getCurrentItem());
                    break;
                case "4":
                case "6":
                case "9":
                case "11":
                    updateDays(30, dayWheel.getCurrentItem());
                    break;
                case "2":
                    int cYear = Integer.parseInt(year);
                    Log.i("cYear", cYear + "");
                    if (isLeapYear(cYear)) {
                        updateDays(29, dayWheel.getCurrentItem());
                    } else {
                        updateDays(28, dayWheel.getCurrentItem());
                    }
                    break;
            }
        } else if (wheel == dayWheel) {

        }
    }

    /**
     * 根据传入年的数字，判断它是否是闰年
     */
    private boolean isLeapYear(int year) {
        // A year divisible by 400 is leap, and one divisible by 4 but not by 100 is leap; all
        // others are not. So 2000 and 1996 give true, while 1900 and 2015 give false.
        if ((year % 100 == 0) && (year % 400 == 0)) {
            return true;
        } else if ((year % 100 != 0) && (year % 4 == 0)) {
            return true;
        }
        return false;
    }

    /**
     * 根据传入的天数，和当前天赋值
     */
    private void updateDays(int maxDays, int current) {

        ArrayList<String> daysList = buildNumberList(maxDays, false);

        this.days = new String[daysList.size()];
        for (int i = 0; i < daysList.size(); i++) {
            this.days[i] = daysList.get(i);
        }

        // A new adapter replaces the old one each time, so the wheel always shows the current days
        // array.
        dayWheel.setViewAdapter(new WheelArrayAdapter<String>(context, days));

        // The old day index is clamped to the new last index; e.g. the 31st (index 30) becomes
        // index 27, the 28th, when February 2015 is chosen.
        int currentIndex = current > maxDays - 1 ? maxDays - 1 : current;
        dayWheel.setCurrentItem(currentIndex);
    }

    /**
     * 设置12个月中文名
     */
    private void setupMonths() {
        // The month labels carry the 月 suffix, e.g. "03月", which onClick strips again.
        ArrayList<String> monthsList = buildNumberList(12, true);

        this.months = new String[monthsList.size()];
        for (int i = 0; i < monthsList.size(); i++) {
            this.months[i] = monthsList.get(i);
        }

        this.monthWheel.setViewAdapter(new WheelArrayAdapter<String>(context, this.months));

        this.monthWheel.setCurrentItem(0);
    }

    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 确认
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Labels are read by current index from the arrays that fed each wheel, so the day
                // string is zero-padded, e.g. "05".
                selectedYear = years[yearWheel.getCurrentItem()];
                selectedMonth = months[monthWheel.getCurrentItem()];
                selectedDay = days[dayWheel.getCurrentItem()];
                // listener is used without a null check, so setListener must be called before the
                // user can confirm. The month reaches it without 月, e.g. "03月" becomes "03".
                listener.onDateSelected(selectedYear, selectedMonth.replaceAll("月", ""), selectedDay);
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }

    /**
     * 创建一个按顺序自增的数字列表
     *
     * @param maxLength 最大数字
     * @param ifAdd     是否加月份
     */
    private ArrayList<String> buildNumberList(int maxLength, boolean ifAdd) {
        ArrayList<String> numList = new ArrayList<String>();

        // Builds the numbers 1 to maxLength, padding one-digit ones with a leading zero and adding
        // 月 when ifAdd is true. For example, 7 gives "07" or "07月", and 12 gives "12" or "12月".
        for (int i = 1; i <= maxLength; i++) {

            // 不足两位自动补零
            if (("" + i).length() == 1) {
                if (ifAdd) {
                    numList.add("0" + i + "月");
                } else {
                    numList.add("0" + i);
                }
            } else {
                if (ifAdd) {
                    numList.add(i + "月");
                } else {
                    numList.add(i + "");
                }
            }
        }

        return numList;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String year, String month, String day);
    }
}
