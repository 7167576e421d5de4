/*
 * Shows a decoration expense tally: a drawer grid of books, an expandable list of categories with
 * their records and summaries for the selected book, and a header with total expenditure and
 * budget. On first use it either pulls data from the server (when logged in) or inserts the
 * built-in book and sub-categories from the static tables, then loads books, restores the last
 * selected book and loads that book's categories. Database work is posted to a single Handler
 * whose handleMessage dispatches on message codes, so books arrive, then categories, then computed
 * totals, in queue order. EventBus events trigger category reloads, and currentBook and editMode
 * are static, so they are shared beyond this instance.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralbemex.adapter.CategoryExpandableAdapter;
import com.ralbemex.adapter.DecorationBookAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.database.DecorationDao;
import com.ralbemex.data.DecorationBookData;
import com.ralbemex.data.DecorationCategoryData;
import com.ralbemex.data.DecorationItemRecordData;
import com.ralbemex.data.DecorationSubCategoryData;
import com.ralbemex.data.DecorationSummaryData;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.net.CommonParams;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.AnimatedExpandableListView;
import com.ralbemex.ui.BookNameEditDialog;
import com.ralbemex.ui.BudgetDialog;
import com.ralbemex.ui.DecorationRecordPicker;
import com.ralbemex.ui.DecorationTallyBookHeader;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDecorationTallyBook extends Fragment implements View.OnClickListener, DecorationBookAdapter.OnBookClickListener {

    /**
     * Built-in tables used by loadLocalData and the edit dialog. Category ids 0 to 4 are the keys
     * into subCategoriesByCategory and the icon maps. loadLocalData looks up
     * subCategoriesByCategory for every default category id, so each id needs a list there.
     */
    public static List<DecorationCategoryData> defaultCategories = new ArrayList<>();
    /**
     * Six selectable book colours. showBookEditDialog turns each one into a tile and preselects
     * the one whose colour equals the edited book's colour.
     */
    public static List<DecorationBookData> colorPresets = new ArrayList<>();
    public static List<DecorationBookData> defaultBooks = new ArrayList<>();
    /**
     * Sub-category lists keyed by parent category id. Each entry repeats that id as its first
     * constructor argument, and each list ends with its own "其它" entry.
     */
    public static HashMap<Integer, List<DecorationSubCategoryData>> subCategoriesByCategory = new HashMap<>();
    /**
     * Per-category icon pairs keyed by category id. Every id maps to the same off drawable, while
     * the on drawable differs per category.
     */
    public static HashMap<Integer, Integer> categoryIconOff = new HashMap<>();
    public static HashMap<Integer, Integer> categoryIconOn = new HashMap<>();

    static {
        colorPresets.add(new DecorationBookData("#708CD3"));
        colorPresets.add(new DecorationBookData("#FFB72E"));
        colorPresets.add(new DecorationBookData("#E87285"));
        colorPresets.add(new DecorationBookData("#3FCDAD"));
        colorPresets.add(new DecorationBookData("#9D6550"));
        colorPresets.add(new DecorationBookData("#565F66"));

        // The only default book. Its numeric arguments equal the fixed id that loadCategories
        // falls back to when no book is selected and that the delete branch refuses to remove.
        DecorationBookData book = new DecorationBookData("装修账本", "#708CD3", 1467857115581L, 1467857115581L);
        defaultBooks.add(book);

        // Categories get ids 0 to 4, matching the keys of the maps filled below; the third
        // argument is the category's icon.
        DecorationCategoryData category = new DecorationCategoryData(0, "建材", R.drawable.icon_building_materials);
        defaultCategories.add(category);
        category = new DecorationCategoryData(1, "人工", R.drawable.icon_worker);
        defaultCategories.add(category);
        category = new DecorationCategoryData(2, "软装", R.drawable.icon_soft_outfit);
        defaultCategories.add(category);
        category = new DecorationCategoryData(3, "家电", R.drawable.icon_tv);
        defaultCategories.add(category);
        category = new DecorationCategoryData(4, "其它", R.drawable.icon_more);
        defaultCategories.add(category);

        categoryIconOff.put(0, R.drawable.dec_custom_off);
        categoryIconOff.put(1, R.drawable.dec_custom_off);
        categoryIconOff.put(2, R.drawable.dec_custom_off);
        categoryIconOff.put(3, R.drawable.dec_custom_off);
        categoryIconOff.put(4, R.drawable.dec_custom_off);

        categoryIconOn.put(0, R.drawable.dec_jc_custom_on);
        categoryIconOn.put(1, R.drawable.dec_gr_custom_on);
        categoryIconOn.put(2, R.drawable.dec_rz_custom_on);
        categoryIconOn.put(3, R.drawable.dec_jd_custom_on);
        categoryIconOn.put(4, R.drawable.dec_qt_custom_on);

        List<DecorationSubCategoryData> subCategoryDatas = new ArrayList<>();

        subCategoryDatas.add(new DecorationSubCategoryData(0, "地砖", R.drawable.dec_jc_dizhuang_off, R.drawable.dec_jc_dizhuang_on, 1467857116101L,1467857116101L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "墙砖", R.drawable.dec_jc_qiangzhuan_off, R.drawable.dec_jc_qiangzhuan_on, 1467857116111L,1467857116111L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "地板", R.drawable.dec_jc_diban_off, R.drawable.dec_jc_diban_on, 1467857116121L,1467857116121L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "厨柜", R.drawable.dec_jc_chugui_off, R.drawable.dec_jc_chugui_on, 1467857116131L,1467857116131L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "卫浴", R.drawable.dec_jc_weiyu_off, R.drawable.dec_jc_weiyu_on, 1467857116141L,1467857116141L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "灯具", R.drawable.dec_jc_dengju_off, R.drawable.dec_jc_dengju_on, 1467857116151L,1467857116151L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "开关", R.drawable.dec_jc_kaiguang_off, R.drawable.dec_jc_kaiguang_on, 1467857116161L,1467857116161L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "插座", R.drawable.dec_jc_chazuo_off, R.drawable.dec_jc_chazuo_on, 1467857116171L,1467857116171L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "龙头", R.drawable.dec_jc_longtou_off, R.drawable.dec_jc_longtou_on, 1467857116181L,1467857116181L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "地漏", R.drawable.dec_jc_dilou_off, R.drawable.dec_jc_dilou_on, 1467857116191L,1467857116191L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "水管", R.drawable.dec_jc_shuiguan_off, R.drawable.dec_jc_shuiguan_on, 1467857116201L,1467857116201L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "角阀", R.drawable.dec_jc_jiaofa_off, R.drawable.dec_jc_jiaofa_on, 1467857116211L,1467857116211L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "五金", R.drawable.dec_jc_wujin_off, R.drawable.dec_jc_wujin_on, 1467857116221L,1467857116221L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "油漆", R.drawable.dec_jc_youqi_off, R.drawable.dec_jc_youqi_on, 1467857116231L,1467857116231L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "涂料", R.drawable.dec_jc_tuliao_off, R.drawable.dec_jc_tuliao_on, 1467857116241L,1467857116241L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "门", R.drawable.dec_jc_men_off, R.drawable.dec_jc_men_on, 1467857116251L,1467857116251L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "门套", R.drawable.dec_jc_mentao_off, R.drawable.dec_jc_mentao_on, 1467857116261L,1467857116261L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "锁", R.drawable.dec_jc_suo_off, R.drawable.dec_jc_suo_on, 1467857116271L,1467857116271L));
        subCategoryDatas.add(new DecorationSubCategoryData(0, "其它", R.drawable.dec_other_off, R.drawable.dec_other_on, 1467857116281L,1467857116281L));

        subCategoriesByCategory.put(0, subCategoryDatas);

        subCategoryDatas = new ArrayList<>();

        subCategoryDatas.add(new DecorationSubCategoryData(1, "设计费", R.drawable.dec_gr_shejifei_off, R.drawable.dec_gr_shejifei_on, 1467857117101L,1467857117101L));
        subCategoryDatas.add(new DecorationSubCategoryData(1, "水电工", R.drawable.dec_gr_shuidiangong_off, R.drawable.dec_gr_shuidiangong_on, 1467857117121L,1467857117121L));
        subCategoryDatas.add(new DecorationSubCategoryData(1, "瓦工", R.drawable.dec_gr_wagong_off, R.drawable.dec_gr_wagong_on, 1467857117111L,1467857117111L));
        subCategoryDatas.add(new DecorationSubCategoryData(1, "木工", R.drawable.dec_gr_mugong_off, R.drawable.dec_gr_mugong_on, 1467857117131L,1467857117131L));
        subCategoryDatas.add(new DecorationSubCategoryData(1, "油漆工", R.drawable.dec_gr_youqi_off, R.drawable.dec_gr_youqi_on, 1467857117141L,1467857117141L));
        subCategoryDatas.add(new DecorationSubCategoryData(1, "改造费", R.drawable.dec_gr_gaizaofei_off, R.drawable.dec_gr_gaizaofei_on, 1467857117151L,1467857117151L));
        subCategoryDatas.add(new DecorationSubCategoryData(1, "吊顶费", R.drawable.dec_gr_diaodingfei_off, R.drawable.dec_gr_diaodingfei_on, 1467857117161L,1467857117161L));
        subCategoryDatas.add(new DecorationSubCategoryData(1, "验房费", R.drawable.dec_gr_yanfangfei_off, R.drawable.dec_gr_yanfangfei_on, 1467857117171L,1467857117171L));
        subCategoryDatas.add(new DecorationSubCategoryData(1, "其它", R.drawable.dec_other_off, R.drawable.dec_gr_other_on, 1467857117181L,1467857117181L));

        subCategoriesByCategory.put(1, subCategoryDatas);

        subCategoryDatas = new ArrayList<>();

        subCategoryDatas.add(new DecorationSubCategoryData(2, "沙发", R.drawable.dec_rz_shafa_off, R.drawable.dec_rz_shafa_on, 1467857118101L,1467857118101L));
        subCategoryDatas.add(new DecorationSubCategoryData(2, "茶几", R.drawable.dec_rz_chaji_off, R.drawable.dec_rz_chaji_on, 1467857118111L,1467857118111L));
        subCategoryDatas.add(new DecorationSubCategoryData(2, "电视柜", R.drawable.dec_rz_dianshigui_off, R.drawable.dec_rz_dianshigui_on, 1467857118121L,1467857118121L));
        subCategoryDatas.add(new DecorationSubCategoryData(2, "餐桌椅", R.drawable.dec_rz_canzhuoyi_off, R.drawable.dec_rz_canzhuoyi_on, 1467857118131L,1467857118131L));
        subCategoryDatas.add(new DecorationSubCategoryData(2, "衣柜", R.drawable.dec_rz_yigui_off, R.drawable.dec_rz_yigui_on, 1467857118141L,1467857118141L));
        subCategoryDatas.add(new DecorationSubCategoryData(2, "书桌", R.drawable.dec_rz_shuzhuo_off, R.drawable.dec_rz_shuzhuo_on, 1467857118151L,1467857118151L));
        subCategoryDatas.add(new DecorationSubCategoryData(2, "鞋柜", R.drawable.dec_rz_xiegui_off, R.drawable.dec_rz_xiegui_on, 1467857118161L,1467857118161L));
        subCategoryDatas.add(new DecorationSubCategoryData(2, "窗帘", R.drawable.dec_rz_chuanglian_off, R.drawable.dec_rz_chuanglian_on, 1467857118171L,1467857118171L));
        subCategoryDatas.add(new DecorationSubCategoryData(2, "床品", R.drawable.dec_rz_chuangpin_off, R.drawable.dec_rz_chuangpin_on, 1467857118181L,1467857118181L));
        subCategoryDatas.add(new DecorationSubCategoryData(2, "布艺", R.drawable.dec_rz_buyi_off, R.drawable.dec_rz_buyi_on, 1467857118191L,1467857118191L));
        subCategoryDatas.add(new DecorationSubCategoryData(2, "餐具", R.drawable.dec_rz_canju_off, R.drawable.dec_rz_canju_on, 1467857118201L,1467857118201L));
        subCategoryDatas.add(new DecorationSubCategoryData(2, "床垫", R.drawable.dec_rz_chuangdian_off, R.drawable.dec_rz_chuangdian_on, 1467857118211L,1467857118211L));
        subCategoryDatas.add(new DecorationSubCategoryData(2, "其它", R.drawable.dec_other_off, R.drawable.dec_rz_other_on, 1467857118221L,1467857118221L));

        subCategoriesByCategory.put(2, subCategoryDatas);

        subCategoryDatas = new ArrayList<>();

        subCategoryDatas.add(new DecorationSubCategoryData(3, "电视", R.drawable.dec_jd_dianshiji_off, R.drawable.dec_jd_dianshiji_on, 1467857119101L,1467857119101L));
        subCategoryDatas.add(new DecorationSubCategoryData(3, "冰箱", R.drawable.dec_jd_bingxiang_off, R.drawable.dec_jd_bingxiang_on, 1467857119111L,1467857119111L));
        subCategoryDatas.add(new DecorationSubCategoryData(3, "洗衣机", R.drawable.dec_jd_xiyiji_off, R.drawable.dec_jd_xiyiji_on, 1467857119121L,1467857119121L));
        subCategoryDatas.add(new DecorationSubCategoryData(3, "油烟机", R.drawable.dec_jd_youyanji_off, R.drawable.dec_jd_youyanji_on, 1467857119131L,1467857119131L));
        subCategoryDatas.add(new DecorationSubCategoryData(3, "热水器", R.drawable.dec_jd_reshuiqi_off, R.drawable.dec_jd_reshuiqi_on, 1467857119141L,1467857119141L));
        subCategoryDatas.add(new DecorationSubCategoryData(3, "浴霸", R.drawable.dec_jd_yuba_off, R.drawable.dec_jd_yuba_on, 1467857119151L,1467857119151L));
        subCategoryDatas.add(new DecorationSubCategoryData(3, "微波炉", R.drawable.dec_jd_weibolu_off, R.drawable.dec_jd_weibolu_on, 1467857119161L,1467857119161L));
        subCategoryDatas.add(new DecorationSubCategoryData(3, "烤箱", R.drawable.dec_jd_kaoxiang_off, R.drawable.dec_jd_kaoxiang_on, 1467857119171L,1467857119171L));
        subCategoryDatas.add(new DecorationSubCategoryData(3, "空调", R.drawable.dec_jd_kongtiao_off, R.drawable.dec_jd_kongtiao_on, 1467857119181L,1467857119181L));
        subCategoryDatas.add(new DecorationSubCategoryData(3, "饮水机", R.drawable.dec_jd_yinshuiji_off, R.drawable.dec_jd_yinshuiji_on, 1467857119191L,1467857119191L));
        subCategoryDatas.add(new DecorationSubCategoryData(3, "燃气灶", R.drawable.dec_jd_ranqizao_off, R.drawable.dec_jd_ranqizao_on, 1467857119201L,1467857119201L));
        subCategoryDatas.add(new DecorationSubCategoryData(3, "健身器", R.drawable.dec_jd_jianshenqi_off, R.drawable.dec_jd_jianshenqi_on, 1467857119211L,1467857119211L));
        subCategoryDatas.add(new DecorationSubCategoryData(3, "其它", R.drawable.dec_other_off, R.drawable.dec_jd_other_on, 1467857119221L,1467857119221L));

        subCategoriesByCategory.put(3, subCategoryDatas);

        subCategoryDatas = new ArrayList<>();

        // Category 4 gets an empty list rather than none. loadLocalData calls addAll on the lookup
        // for every default category, and addAll(null) would throw a NullPointerException.
        subCategoriesByCategory.put(4, subCategoryDatas);

    }

    private DecorationTallyBookHeader header;
    private DrawerLayout drawerLayout;
    private AnimatedExpandableListView categoryList;
    private TextView editButton;
    private View bottomBar;
    private GridView bookGrid;
    private CategoryExpandableAdapter categoryAdapter;
    private DecorationBookAdapter bookAdapter;
    private DecorationDao dataManager;
    private Context appContext;
    /**
     * Static, so it is reachable from other classes and outlives this instance. It is null until
     * the first book list arrives; until then, category loading uses the fixed default id.
     */
    public static DecorationBookData currentBook;
    /**
     * Mirrors currentBook's id. It is set on restore and on book click, and a click also persists
     * it through AppConfig so the choice survives restarts.
     */
    private long selectedBookId;
    private ProgressDialog progressDialog;
    private List<DecorationBookData> books;
    private List<DecorationCategoryData> tallyCategories;
    /**
     * True while a category shows only the single record and summary pushed by a
     * DecorationSummaryData event. The next group click reloads full data and clears it.
     */
    private boolean summaryShown = false;
    /**
     * Static and reset to false in onCreateView. While it is true, the bottom bar with delete and
     * modify is shown, and taps on real books (not the add tile) no longer switch the current
     * book.
     */
    public static boolean editMode = false;
    private View addImageView;
    private View addBudgetView;
    private View budgetView;
    private TextView totalExpenditureText;
    private TextView budgetText;
    private DecorationRecordPicker recordChooserDialog;

    /**
     * Cached so that either a new total (handler case 1048636) or a new budget (updateBudgetView)
     * can redraw the header with both values.
     */
    private float totalExpenditure;
    private float budget;

    /**
     * Registers with EventBus before any load so that record and sub-category events are not
     * missed. First-run setup happens only while AppConfig says decoration data is not
     * initialised: logged-in users sync from the server, others get the built-in defaults. Both
     * routes reach loadLocalData, whose success message sets the flag and loads books.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        appContext = getActivity().getApplicationContext();
        dataManager = DecorationDao.getInstance(appContext);
        if (!AppConfig.getInstance(getActivity()).isDecorationInited()) {
            if (AppConfig.getInstance(getActivity()).isLogin()) {
                syncFromServer();
            } else {
                loadLocalData();
            }
        }
    }

    /**
     * Unregisters from EventBus so no event reaches a destroyed fragment, and dismisses any
     * loading dialog still showing so it is not left on a finished activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Any record posted through EventBus is delivered on the main thread and triggers a full
     * category reload for the current book.
     */
    public void onEventMainThread(DecorationItemRecordData recordData) {
        loadCategories();
    }

    /**
     * A sub-category change likewise reloads the categories for the current book.
     */
    public void onEventMainThread(DecorationSubCategoryData subCategory) {
        loadCategories();
    }

    /**
     * Shows one summary in isolation. It reloads categories for the current book synchronously and
     * recomputes totals over the full data, so percentages stay whole-book. It then trims the
     * matching category to its first record and the given summary. The group is expanded with the
     * others collapsed, and summaryShown records that the list holds trimmed data. Events for a
     * category id not present in tallyCategories are ignored.
     */
    public void onEventMainThread(DecorationSummaryData summaryData) {
        int index = indexOfCategory(summaryData.getCategoryId());
        if(index != -1) {
            tallyCategories.clear();
            long bookId = currentBook != null ? currentBook.getBookId() : 1467857115581L;
            tallyCategories = dataManager.getCategoriesWithRecords(bookId, handler);
            computeTotals();
            // Keeps only the first record of the refreshed category and replaces its summaries
            // with the event's summary, so the row shows just that summary.
            DecorationItemRecordData recordData = tallyCategories.get(index).getRecordDataList().get(0);
            tallyCategories.get(index).getRecordDataList().clear();
            tallyCategories.get(index).getRecordDataList().add(recordData);
            tallyCategories.get(index).getSummaryDataList().clear();
            tallyCategories.get(index).getSummaryDataList().add(summaryData);
            categoryAdapter.updateCategories(tallyCategories);
            // 处理收起的情形
            collapseOtherGroups(index);
            if(!categoryList.isGroupExpanded(index)) {
                categoryList.expandGroup(index);
            }
            summaryShown = true;
        }
    }

    /**
     * Linear search that returns the position of the first category with the given id, or -1 when
     * none matches. The result doubles as the expandable-list group index.
     */
    private int indexOfCategory(int categoryId) {
        int index = -1;
        for(int i = 0; i < tallyCategories.size(); i++) {
            if(tallyCategories.get(i).getCategoryId() == categoryId) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Inflates the layout and wires the views. editMode is reset here because it is static and may
     * still be true from an earlier instance. Books load immediately only when data was
     * initialised before; otherwise the first-run path started in onCreate loads them when it
     * finishes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_decoration_tally_book, container, false);
        editMode = false;
        initViews(view);
        if (AppConfig.getInstance(getActivity()).isDecorationInited()) {
            loadBooks();
        }
        return view;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Loaders post their work to
     * it and send results back to it, so queries and UI updates run in order on that one thread.
     * Every message first dismisses the progress dialog. Codes not listed, such as the 204 that
     * loadLocalData sends on failure, do nothing else.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                // default data inserted
                case 200:
                    // Marks setup as done so later onCreate calls skip the first-run path, then
                    // loads books.
                    AppConfig.getInstance(appContext).setDecorationInited(true);
                    loadBooks();
                    break;
                // server data imported
                case 1048637:
                    // Stores the sync time and reloads books, so a completed import refreshes the
                    // whole screen.
                    AppConfig.getInstance(appContext).setDecorationLastSyncTime(System.currentTimeMillis());
                    loadBooks();
                    break;
                // books loaded
                case 1048581:
                    // A placeholder book with id -1 is appended to the loaded list; onBookClick
                    // treats it as the add tile that creates a new book. restoreSelectedBook runs
                    // before the append, so its first-book fallback never picks the placeholder.
                    // An empty or null list leaves the screen untouched.
                    books = (List<DecorationBookData>) msg.obj;
                    if (Utility.isNonEmpty(books)) {
                        restoreSelectedBook();
                        DecorationBookData addBook = new DecorationBookData(-1, "", "", 0);
                        books.add(addBook);
                        markSelectedBook();
                        loadCategories();
                    }
                    break;
                // categories loaded
                case 1048634: {
                    // Null results are ignored. Otherwise totals and percentages are computed into
                    // the category objects before the adapter receives them.
                    tallyCategories = (List<DecorationCategoryData>) msg.obj;
                    if (tallyCategories != null) {
                        computeTotals();
                        categoryAdapter.updateCategories(tallyCategories);
                        categoryAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                // total expenditure loaded
                case 1048636: {
                    // The total arrives boxed in msg.obj. It is cached so that updateBudgetView
                    // can later redraw the header with the same expenditure.
                    float total = (float) msg.obj;
                    totalExpenditureText.setText(Utility.formatWanAmount(total));
                    totalExpenditure = total;
                    header.setExpenditureAndBudget(totalExpenditure, budget);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Finds the header and drawer views and attaches the listeners. The category adapter is
     * created with tallyCategories, which stays null until categories load and is filled in later
     * through updateCategories.
     */
    private void initViews(View contentView) {
        categoryList = (AnimatedExpandableListView) contentView.findViewById(R.id.decoration_list);
        header = (DecorationTallyBookHeader) contentView.findViewById(R.id.decoration_header);
        addImageView = header.getAddImg();
        header.findViewById(R.id.book).setOnClickListener(this);
        header.findViewById(R.id.record).setOnClickListener(this);
        header.findViewById(R.id.back).setOnClickListener(this);
        addBudgetView = header.findViewById(R.id.add_budget);
        budgetView = header.findViewById(R.id.budget_view);
        budgetText = (TextView) header.findViewById(R.id.budget);
        totalExpenditureText = (TextView) header.findViewById(R.id.total_expenditure);
        addBudgetView.setOnClickListener(this);
        budgetView.setOnClickListener(this);

        // The header may provide no add image, hence the null check; when one is present, tapping
        // it opens the record screen.
        if (addImageView != null) {
            addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTakeRecord();
                }
            });
        }

        bookGrid = (GridView) contentView.findViewById(R.id.book_grid);
        drawerLayout = (DrawerLayout) contentView.findViewById(R.id.drawerlayout);
        bottomBar = contentView.findViewById(R.id.bottom_bar);
        contentView.findViewById(R.id.close).setOnClickListener(this);
        contentView.findViewById(R.id.delete).setOnClickListener(this);
        contentView.findViewById(R.id.modify).setOnClickListener(this);
        contentView.findViewById(R.id.sync).setOnClickListener(this);
        editButton = (TextView) contentView.findViewById(R.id.edit);
        editButton.setOnClickListener(this);

        bookAdapter = new DecorationBookAdapter(getActivity(), R.layout.decoration_book_item);
        bookGrid.setAdapter(bookAdapter);
        bookAdapter.setOnBookClickListener(this);

        categoryAdapter = new CategoryExpandableAdapter(getActivity(), tallyCategories);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setGroupIndicator(null);

        // Expanding one group collapses all the others, so at most one category is open at a time.
        categoryList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                collapseOtherGroups(groupPosition);
            }
        });

        // Always consumes the click and animates the toggle itself. When a trimmed summary is
        // showing, the click first queues a full category reload. If the clicked group is already
        // open it stays open with the reloaded data instead of collapsing.
        categoryList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                if (summaryShown) {
                    loadCategories();
                    summaryShown = false;
                    if(categoryList.isGroupExpanded(groupPosition)){
                        return true;
                    }
                }
                if (categoryList.isGroupExpanded(groupPosition)) {
                    categoryList.collapseGroupWithAnimation(groupPosition);
                } else {
                    categoryList.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });

        // Pulling the list to refresh opens the record screen rather than reloading data.
        categoryList.setOnRefreshListener(new AnimatedExpandableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                openTakeRecord();
            }
        });

        // A single record opens the edit screen directly, with the record itself and a category
        // list re-read from the database for that record's book (passing no handler). Several
        // records go to the chooser dialog, and an empty list does nothing.
        categoryAdapter.setListener(new CategoryExpandableAdapter.RecordSelectListener() {
            @Override
            public void onRecordsSelected(List<DecorationItemRecordData> recordDatas, String detail) {
                if (recordDatas.size() == 1) {
                    Intent intent = new Intent(getActivity(), DecorationTakeRecordActivity.class);
                    intent.putParcelableArrayListExtra("decoration_category_list", (ArrayList) dataManager.getCategoriesWithRecords(recordDatas.get(0).getBookId(), null));
                    intent.putExtra("record_data", recordDatas.get(0));
                    startActivity(intent);
                } else if (recordDatas.size() > 1) {
                    showRecordChooser(recordDatas, detail);
                }
            }
        });
    }

    /**
     * Collapses every group except groupPosition, taking the group count from the adapter
     * currently attached to the list.
     */
    private void collapseOtherGroups(int groupPosition) {
        int numOfGroups = categoryList.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < numOfGroups; i++) {
            if (groupPosition != i) {
                categoryList.collapseGroup(i);
            }
        }
    }

    /**
     * Starts the record screen with the current in-memory categories and index 0 preselected,
     * sliding it in from the bottom.
     */
    private void openTakeRecord() {
        Intent intent = new Intent(getActivity(), DecorationTakeRecordActivity.class);
        intent.putParcelableArrayListExtra("decoration_category_list", (ArrayList)tallyCategories);
        intent.putExtra("decoration_category_index", 0);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_none);
    }

    /**
     * Posts the book query to the handler instead of running it inline, then sends the result as
     * code 1048581. That case restores the selection and triggers loadCategories.
     */
    private void loadBooks() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<DecorationBookData> books = dataManager.bannerSql();
                Message message = handler.obtainMessage();
                message.obj = books;
                message.what = 1048581;
                message.sendToTarget();
            }
        });
    }

    /**
     * Same two-step pattern for the current book's categories, falling back to the fixed default
     * id when no book is selected yet. The handler is also passed to the query, and the result
     * arrives as code 1048634.
     */
    private void loadCategories() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                long bookId = currentBook != null ? currentBook.getBookId() : 1467857115581L;
                List<DecorationCategoryData> categories = dataManager.getCategoriesWithRecords(bookId,
                        handler);
                Message message = handler.obtainMessage();
                message.obj = categories;
                message.what = 1048634;
                message.sendToTarget();
            }
        });
    }

    /**
     * Shows a loading dialog and sends the common params as request headers. Once data is
     * initialised, the local history from articleHistorySql is added as JSON under the "data" key.
     * A null parse result, a JSONException, an error or a failure each end in notifySyncFailed.
     */
    private void syncFromServer() {
        progressDialog = Utility.createLoadingDialog(getActivity(), null);
        String url = AppConfig.getInstance(getActivity()).getMergerDecorationUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
        if (AppConfig.getInstance(getActivity()).isDecorationInited()) {
            params.put("data", dataManager.articleHistorySql().toJSONString());
        }
        new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, Exception e) {
                // Network errors still seed the built-in defaults, which is a no-op once data is
                // initialised, so the screen has data to show.
                loadLocalData();
                notifySyncFailed();
            }

            @Override
            public void onSuccess(JSONObject object) {
                // On a first-run sync, the defaults are inserted before the server data is
                // imported.
                if (!AppConfig.getInstance(appContext).isDecorationInited()) {
                    loadLocalData();
                }
                try {
                    // The response's "data" field is a JSON string that fastjson parses. A
                    // JSONException from reading it goes to the catch below. Otherwise importData
                    // runs later on the handler thread and is given the handler.
                    final com.alibaba.fastjson.JSONObject json = JSON.parseObject(object.getString("data"));
                    if (json != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dataManager.importData(json, handler);
                                Toast.makeText(appContext, "同步成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        notifySyncFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifySyncFailed();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                loadLocalData();
                notifySyncFailed();
            }
        });
    }

    /**
     * Posted to the handler so that the dismiss and the toast run on its thread, whichever thread
     * the callback used.
     */
    private void notifySyncFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(appContext, "同步失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs only while data is not initialised: it inserts the default book, then every built-in
     * sub-category, gathered in defaultCategories order. Success sends 200, which sets the
     * initialised flag and loads books. A failed insert sends 204, which only dismisses the
     * dialog, so the next onCreate tries again.
     */
    private void loadLocalData() {
        if (!AppConfig.getInstance(appContext).isDecorationInited()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!dataManager.insertBooks(defaultBooks)) {
                        handler.sendEmptyMessage(204);
                    } else {
                        List<DecorationSubCategoryData> subCategoriesList = new ArrayList<>();
                        for (DecorationCategoryData categoryData : defaultCategories) {
                            subCategoriesList.addAll(subCategoriesByCategory.get(categoryData.getCategoryId()));
                        }
                        // The size check skips the insert only when every list is empty, and that
                        // case still reports success.
                        if (subCategoriesList.size() > 0 && !dataManager.insertSubCategories(subCategoriesList)) {
                            handler.sendEmptyMessage(204);
                        } else {
                            handler.sendEmptyMessage(200);
                        }
                    }
                }
            });
        }
    }

    /**
     * For each category with a summary list, adds up expenditures into its total and record sizes
     * into its record count, and adds the same expenditures to a grand total. A second pass sets
     * each category's percent to total*100/grandTotal rounded to two decimals. For example, totals
     * of 300 and 100 give a grand total of 400 and percents of 75.0 and 25.0. Categories with a
     * null summary list keep their previous total and count but still get a percent.
     */
    private void computeTotals() {
        if (tallyCategories != null) {
            float grandTotal = 0.0f;
            for (DecorationCategoryData categoryData : tallyCategories) {
                if (categoryData.getSummaryDataList() != null) {
                    float categoryTotal = 0.0f;
                    int totalCount = 0;
                    for (DecorationSummaryData summaryData : categoryData.getSummaryDataList()) {
                        grandTotal += summaryData.getTotalExpenditure();
                        totalCount += summaryData.getRecordSize();
                        categoryTotal += summaryData.getTotalExpenditure();
                    }
                    categoryData.setRecordNum(totalCount);
                    categoryData.setTotal(categoryTotal);
                }
            }
            for (DecorationCategoryData categoryData : tallyCategories) {
                categoryData.setPercent(Utility.roundToTwoDecimals(categoryData.getTotal() * 100
                        / grandTotal));
            }
        }
    }

    /**
     * Close and edit both toggle edit mode. Sync sends logged-out users to login with request code
     * 1000, which onActivityResult turns into a sync on success.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.close:
                toggleEditMode();
                break;
            case R.id.edit:
                toggleEditMode();
                break;
            case R.id.sync:
                if (!AppConfig.getInstance(getActivity()).isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1000);
                } else {
                    syncFromServer();
                }
                break;
            // Delete needs at least one checked book and must leave at least one entry in books.
            // If any checked book has the fixed default id, it stops with a toast and deletes
            // nothing. Only after these checks are the books deleted and reloaded.
            case R.id.delete:
                List<DecorationBookData> checkedBooks = getCheckedBooks();
                if (checkedBooks.size() < 1) {
                    Toast.makeText(getActivity(), "请选择要删除的账本", Toast.LENGTH_SHORT).show();
                } else if (books.size() - checkedBooks.size() < 1) {
                    Toast.makeText(getActivity(), "至少要保留一个账本", Toast.LENGTH_SHORT).show();
                } else {
                    for (DecorationBookData bookData : checkedBooks) {
                        if (1467857115581L == bookData.getBookId()) {
                            Toast.makeText(getActivity(), bookData.getBookName() + "不能删除", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    dataManager.deleteBooks(checkedBooks);
                    loadBooks();
                }
                break;
            // Modify works on exactly one checked book, which becomes editingBook for the shared
            // edit dialog.
            case R.id.modify:
                if (getCheckedBooks().size() != 1) {
                    Toast.makeText(getActivity(), "请选择一个账本", Toast.LENGTH_SHORT).show();
                } else {
                    editingBook = getCheckedBooks().get(0);
                    showBookEditDialog();
                }
                break;
            case R.id.book:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.record:
                Intent intent = new Intent(getActivity(), DecorationRecordListActivity.class);
                intent.putExtra("decoration_current_book", currentBook);
                startActivity(intent);
                break;
            case R.id.budget_view:
            case R.id.add_budget:
                showBudgetDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Only a successful return from the login started by sync (request 1000) triggers the sync.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && getActivity().RESULT_OK == resultCode) {
            syncFromServer();
        }
    }

    /**
     * The book the edit dialog writes into. The dialog's listener reads this field at confirm
     * time, so reusing the dialog for a different book still updates the right one.
     */
    public DecorationBookData editingBook;

    /**
     * Flips the static editMode, swaps the button label and the bottom bar, and clears all checks
     * when leaving edit mode. The adapter is notified so the tiles redraw.
     */
    private void toggleEditMode() {
        editMode = !editMode;
        if (editMode) {
            editButton.setText("完成");
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            editButton.setText("编辑");
            bottomBar.setVisibility(View.GONE);
            clearChecked();
        }
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * Marks only the entry whose id equals currentBook's as selected, pushes the list to the grid
     * and refreshes the budget area. Does nothing until both currentBook and books exist.
     */
    private void markSelectedBook() {
        if (currentBook != null && books != null) {
            for (DecorationBookData book : books) {
                if (book.getBookId() == currentBook.getBookId()) {
                    book.setSelected(true);
                } else {
                    book.setSelected(false);
                }
            }
            bookAdapter.replaceItems(books);
            updateBudgetView();
        }
    }

    /**
     * A positive budget shows the formatted amount; zero or a negative value shows the add-budget
     * prompt instead. Either way the header is redrawn with the cached expenditure. Requires
     * currentBook to be non-null.
     */
    private void updateBudgetView() {
        if (currentBook.getBudget() > 0) {
            addBudgetView.setVisibility(View.GONE);
            budgetView.setVisibility(View.VISIBLE);
            budgetText.setText(Utility.formatWanAmount(currentBook.getBudget()));
        } else {
            addBudgetView.setVisibility(View.VISIBLE);
            budgetView.setVisibility(View.GONE);
        }
        budget = currentBook.getBudget();
        header.setExpenditureAndBudget(totalExpenditure, budget);
    }

    /**
     * The id -1 placeholder opens the edit dialog to create a book. Other taps switch the current
     * book only outside edit mode: the id is persisted, the selection marks and categories reload,
     * and the drawer closes.
     */
    @Override
    public void onBookClick(DecorationBookData book) {
        if (book.getBookId() == -1) {
            editingBook = book;
            showBookEditDialog();
        } else {
            if (!editMode) {
                currentBook = book;
                selectedBookId = currentBook.getBookId();
                AppConfig.getInstance(getActivity()).setDecorationLastSelectedBookId(selectedBookId);
                markSelectedBook();
                loadCategories();
                drawerLayout.closeDrawers();
            }
        }
    }

    /**
     * Copies the tapped item's checked state onto every entry in books with the same id, then
     * refreshes the grid.
     */
    @Override
    public void onBookCheckChanged(DecorationBookData book) {
        for (DecorationBookData bookData : books) {
            if (book.getBookId() == bookData.getBookId()) {
                bookData.setChecked(book.isChecked());
            }
        }
        bookAdapter.replaceItems(books);
    }

    /**
     * Picks the book whose id matches the one saved in AppConfig, otherwise the first book. Leaves
     * currentBook unchanged when books is empty.
     */
    private void restoreSelectedBook() {
        long savedBookId = AppConfig.getInstance(appContext).getDecorationLastSelectedBookId();
        if (Utility.isNonEmpty(books)) {
            for (DecorationBookData bookData : books) {
                if (bookData.getBookId() == savedBookId) {
                    currentBook = bookData;
                    selectedBookId = currentBook.getBookId();
                    return;
                }
            }
            currentBook = books.get(0);
            selectedBookId = currentBook.getBookId();
        }
    }

    /**
     * Unchecks every book; expects books to have been loaded already.
     */
    public void clearChecked() {
        for (DecorationBookData bookData : books) {
            bookData.setChecked(false);
        }
    }

    /**
     * Returns a new list of the checked books, which is empty when nothing is checked or books has
     * not loaded yet.
     */
    public List<DecorationBookData> getCheckedBooks() {
        List<DecorationBookData> checkedBooks = new ArrayList<>();
        if (books != null) {
            for (DecorationBookData bookData : books) {
                if (bookData.isChecked()) {
                    checkedBooks.add(bookData);
                }
            }
        }
        return checkedBooks;
    }

    private BookNameEditDialog bookEditDialog;

    /**
     * Builds one tile per colour preset: the preset matching editingBook's colour becomes a
     * selected clone of editingBook, and the rest are blank books in that colour. For the id -1
     * placeholder, the first preset is selected. The dialog is built once and refreshed later
     * through updateBooks. On confirm, the name and colour are copied into editingBook, saved, and
     * the books reloaded. Edit mode is left whether or not the save succeeded.
     */
    private void showBookEditDialog() {
        List<DecorationBookData> books = new ArrayList<>();
        for (DecorationBookData book : colorPresets) {
            if (editingBook.getBookColor().equals(book.getBookColor())) {
                DecorationBookData that = editingBook.simpleClone();
                that.setSelected(true);
                books.add(that);
            } else {
                DecorationBookData vanilla = new DecorationBookData("", book.getBookColor(), 0, 0);
                books.add(vanilla);
            }
        }
        if (editingBook.getBookId() == -1) {
            books.get(0).setSelected(true);
        }
        if (bookEditDialog == null) {
            bookEditDialog = new BookNameEditDialog.BookNameEditBuilder(getActivity()).setName(editingBook.getBookName()).setBooks(books).setListener(new BookNameEditDialog.BookNameEditBuilder.BookEditListener() {
                @Override
                public void onCancel() {
                    bookEditDialog.dismiss();
                }

                @Override
                public void onConfirm(DecorationBookData selectedBook) {
                    editingBook.setBookName(selectedBook.getBookName());
                    editingBook.setBookColor(selectedBook.getBookColor());
                    if (dataManager.saveBook(editingBook)) {
                        loadBooks();
                        bookEditDialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                    }
                    if (editMode) {
                        toggleEditMode();
                    }
                }
            }).build();
            bookEditDialog.show();
        } else {
            bookEditDialog.updateBooks(books, editingBook.getBookName());
            if (!bookEditDialog.isShowing()) {
                bookEditDialog.show();
            }
        }
        bookEditDialog.focusInput(handler);
    }

    private BudgetDialog budgetDialog;

    /**
     * Built once with the current book's budget and refreshed later with setBudget. Confirm writes
     * the new budget into the static currentBook, saves it, and redraws the budget area and
     * header. The keyboard is shown after a delay through the handler.
     */
    private void showBudgetDialog() {
        if (budgetDialog == null) {
            budgetDialog = new BudgetDialog.Builder(getActivity()).setBudget(currentBook.getBudget()).setListener(
                    new BudgetDialog.Builder.BudgetListener() {
                        @Override
                        public void onCancel() {
                            budgetDialog.dismiss();
                        }

                        @Override
                        public void onConfirm(float budget) {
                            FragmentDecorationTallyBook.currentBook.setBudget(budget);
                            dataManager.saveBook(FragmentDecorationTallyBook.currentBook);
                            updateBudgetView();
                            budgetDialog.dismiss();
                        }
                    }).create();
            budgetDialog.show();
        } else {
            budgetDialog.setBudget(currentBook.getBudget());
            if (!budgetDialog.isShowing()) {
                budgetDialog.show();
            }
        }
        budgetDialog.showKeyboardDelayed(handler);
    }

    /**
     * The chooser is created once with the first detail text. On every call it is updated with the
     * records and detail, then toggle shows or hides it.
     */
    private void showRecordChooser(List<DecorationItemRecordData> recordDatas, String detail) {
        if (recordChooserDialog == null) {
            recordChooserDialog = new DecorationRecordPicker(getActivity(), detail);
        }
        recordChooserDialog.updateData(recordDatas, detail);
        recordChooserDialog.toggle();
    }
}
