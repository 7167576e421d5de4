/*
 * Shows the credit score history: a header with the score and beat rate, a line chart of monthly
 * scores, and a list of credit tasks that open related screens. loadHistory fetches the history
 * and renderHistory fills the views. A CreditXybData event from EventBus triggers a forced
 * recalculation. If that forced reload arrives while the screen is not resumed, the new chart
 * points are stored and a finished task is marked. onResume then removes that task with an
 * animation before redrawing the chart. The resumed, needsRefresh, pendingTaskPosition and
 * chartData fields carry this state between the two steps.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralbemex.adapter.CreditTaskAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CreditScoreLevelData;
import com.ralbemex.data.CreditTaskData;
import com.ralbemex.data.CreditXybData;
import com.ralbemex.data.CreditXybHistoryData;
import com.ralbemex.data.LineChartData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.LineChartView;
import com.ralbemex.ui.PaddedLayoutManager;
import com.ralbemex.ui.XybHeadView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 信用宝历史记录
 */
public class CreditScoresHistoryActivity extends BaseActivity implements View.OnClickListener {
    private XybHeadView headView;
    private RecyclerView taskList;
    private CreditTaskAdapter taskAdapter;
    private View contentView;
    private View noDataView;
    private View netErrorView;
    private LineChartView chartView;
    /**
     * Set when a forced reload lands while the screen is in the background; onResume consumes it
     * and clears it.
     */
    private boolean needsRefresh;
    /**
     * True between onResume and onPause; renderHistory uses it to choose between drawing now and
     * deferring.
     */
    private boolean resumed;
    private Handler handler = new Handler();
    /**
     * Latest parsed chart points, kept so onResume can redraw them after a deferred update.
     */
    private List<LineChartData> chartData = new ArrayList<>();
    private RecyclerView.ItemAnimator itemAnimator;
    private View taskContainer;
    private View noTaskView;
    /**
     * Adapter index of the task to animate away on resume, or -1 when there is none.
     */
    private int pendingTaskPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the screen's whole life and unregistered in onDestroy, so forced reloads
        // from CreditXybData events still arrive while the screen is paused.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_credit_scores_history);
        initViews();
        loadHistory(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // After a 500 ms pause, either removes the pending task and refreshes once its removal
        // animation is done, or simply redraws the chart with the stored points. needsRefresh is
        // cleared when the delayed work runs, not when it is posted.
        if (needsRefresh) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingTaskPosition >= 0) {
                        taskAdapter.removeTask(pendingTaskPosition);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The second 500 ms delay matches the removal duration set in
                                // initViews. The chart and the task visibility are refreshed once
                                // the animator reports that its animations have finished.
                                boolean delayed = itemAnimator.isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                                    @Override
                                    public void onAnimationsFinished() {
                                        chartView.updateData(chartData);
                                        updateTaskVisibility();
                                    }
                                });
                                if (!delayed) {
                                    chartView.updateData(chartData);
                                    updateTaskVisibility();
                                }
                            }
                        }, 500);
                        // Reset as soon as the removal starts, so a later resume does not remove
                        // another task.
                        pendingTaskPosition = -1;
                    } else {
                        chartView.updateData(chartData);
                    }
                    needsRefresh = false;
                }
            }, 500);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Any CreditXybData event triggers a forced recalculation reload; the event's contents are not
     * used.
     */
    public void onEventMainThread(CreditXybData data) {
        loadHistory(true);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.header_title)).setText("信用宝");
        findViewById(R.id.header_back).setOnClickListener(this);
        chartView = (LineChartView) findViewById(R.id.credit_scores_history);
        taskList = (RecyclerView) findViewById(R.id.task_list);
        taskContainer = findViewById(R.id.task);
        noTaskView = findViewById(R.id.no_task);
        headView = (XybHeadView) findViewById(R.id.header);

        taskList.setFocusable(false);
        taskList.setLayoutManager(new PaddedLayoutManager(this, 1, false));
        itemAnimator = new DefaultItemAnimator();
        // Removal animations last 500 ms, which matches the delays used in onResume.
        itemAnimator.setRemoveDuration(500);
        noDataView = findViewById(R.id.nodata);
        netErrorView = findViewById(R.id.neterror);
        contentView = findViewById(R.id.content);
        noDataView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        taskList.setItemAnimator(itemAnimator);
        taskAdapter = new CreditTaskAdapter(this);
        taskList.setAdapter(taskAdapter);
        updateTaskVisibility();
        taskAdapter.setOnTaskClickListener(new CreditTaskAdapter.OnTaskClickListener() {
            @Override
            public void onTaskClick(CreditTaskData item) {
                Intent intent = new Intent();
                // Dispatches on task type. ITEM_ZX opens its screen directly, the other known
                // types go through the login check, and unknown types only show a toast.
                if (FragmentCIXyb.ITEM_ZX.equals(item.gettType())) {
                    intent.setClass(CreditScoresHistoryActivity.this, CreditInfoMainActivity.class);
                    startActivity(intent);
                } else if (FragmentCIXyb.ITEM_XYK.equals(item.gettType())) {
                    Utility.startActivityIfLoggedIn(CreditScoresHistoryActivity.this, BankListActivity.class, intent);
                } else if (FragmentCIXyb.ITEM_GJJ.equals(item.gettType())) {
                    intent.putExtra("WEBPAGE_URL", FragmentCIXyb.gjjUrl);
                    intent.putExtra("WEBPAGE_TITLE", "获取公积金");
                    Utility.startActivityIfLoggedIn(CreditScoresHistoryActivity.this, WebActivity.class, intent);
                } else if (FragmentCIXyb.ITEM_SB.equals(item.gettType())) {
                    intent.putExtra("WEBPAGE_URL", FragmentCIXyb.sbUrl);
                    intent.putExtra("WEBPAGE_TITLE", "获取社保");
                    Utility.startActivityIfLoggedIn(CreditScoresHistoryActivity.this, WebActivity.class, intent);
                } else {
                    showToast("敬请期待");
                }
            }
        });
    }

    /**
     * Shows the loading dialog, requests the history, and adds forceCaculate=1 to the headers when
     * forced. Errors and failures switch to a status view. A success shows the content and passes
     * the parsed data field to renderHistory together with the forced flag.
     */
    private void loadHistory(final boolean forceCalculate) {
        showDefaultLoadingDialog();
        String url = AppConfig.getInstance(this).getHistoryCreditScoresUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(this);
        if (forceCalculate) {
            headers.put("forceCaculate", "1");
        }
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(headers)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        updateStatusViews(true);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        updateStatusViews(false);
                        CreditXybHistoryData data = JSON.parseObject(Utility.getJsonString(response, "data"), CreditXybHistoryData.class);
                        renderHistory(data, forceCalculate);
                    }

                    @Override
                    public void onFailure(String msg) {
                        updateStatusViews(true);
                    }

                    @Override
                    public void onStart() {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * For an error, the content is hidden and either the no-data view (network up) or the
     * network-error view (network down) is shown. Both of these views retry with a normal,
     * unforced load.
     */
    private void updateStatusViews(boolean isError) {
        if (isError) {
            contentView.setVisibility(View.GONE);
            if (Utility.isNetworkAvailable(this)) {
                noDataView.setVisibility(View.VISIBLE);
                netErrorView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.GONE);
                netErrorView.setVisibility(View.VISIBLE);
            }
        } else {
            contentView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns without touching the views unless both the date list and the score list are present.
     * The two comma-separated lists are paired by index up to the shorter length: dates "1,2,3"
     * and scores "600,610" give the points 1月=600 and 2月=610. A point whose score is not an
     * integer is skipped. The rate is scaled so 0.75 becomes 75, falling back to 0 when it cannot
     * be parsed.
     */
    private void renderHistory(CreditXybHistoryData data, boolean forceCalculate) {
        if (data == null || TextUtils.isEmpty(data.getHistoryDate()) || TextUtils.isEmpty(data.getHistoryScore())) {
            return;
        }
        String[] dates = data.getHistoryDate().split(",");
        String[] scores = data.getHistoryScore().split(",");

        int rate = 0;
        try {
            rate = (int) (Float.parseFloat(data.getRate()) * 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CreditScoreLevelData scoreLevelData = FragmentCIXyb.buildScoreLevelData(data.getScore());
        headView.setData(data.getScore(), scoreLevelData.getLevelComment(), "击败" + rate + "%的用户", null);

        int size = Math.min(dates.length, scores.length);
        List<LineChartData> chartList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            try {
                LineChartData chartData = new LineChartData();
                chartData.setKey(dates[i] + "月");
                chartData.setValue(Integer.parseInt(scores[i]));
                chartList.add(chartData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Updated in the background: defer the animation until the page is resumed
        if (forceCalculate && !resumed) {
            // Only the task list is touched now. The chart keeps its old points and the adapter
            // keeps its tasks, with the missing one marked complete and redrawn, until onResume
            // animates the change.
            needsRefresh = true;
            pendingTaskPosition = findNewTaskIndex(data.getTasks(), taskAdapter.getTasks());
            if (pendingTaskPosition >= 0) {
                taskAdapter.notifyDataSetChanged();
            }
        } else {
            // On the visible path, the chart and the tasks are replaced right away.
            chartView.setData(chartList);
            taskAdapter.setTasks(data.getTasks());
            updateTaskVisibility();
        }


        // An empty or "0" score hides the chart, whichever path ran above.
        if (TextUtils.isEmpty(data.getScore()) || "0".equals(data.getScore())) {
            chartView.setVisibility(View.GONE);
        } else {
            chartView.setVisibility(View.VISIBLE);
        }

        // Stored after either path so that a deferred onResume redraws these same points.
        chartData.clear();
        chartData.addAll(chartList);
    }

    private void updateTaskVisibility() {
        // Swaps the task list for the no-task view whenever the adapter holds no tasks.
        if (taskAdapter.getTasks().size() < 1) {
            taskContainer.setVisibility(View.GONE);
            noTaskView.setVisibility(View.VISIBLE);
        } else {
            taskContainer.setVisibility(View.VISIBLE);
            noTaskView.setVisibility(View.GONE);
        }
    }


    /**
     * renderHistory passes the server's task list first and the adapter's current list second, so
     * this looks for a shown task whose type the server no longer returns. It only searches when
     * both lists exist and the second is longer; otherwise it returns -1. The first entry in the
     * second list whose type matches none in the first is marked complete and its index returned.
     * If every type matches, 0 is returned. Example: shown types A,B,C and server types A,C give
     * index 1, with B marked complete.
     */
    public int findNewTaskIndex(List<CreditTaskData> old, List<CreditTaskData> newTasks) {
        if (old != null && newTasks != null && old.size() < newTasks.size()) {
            for (int i = 0; i < newTasks.size(); i++) {
                boolean isNew = false;
                for (int j = 0; j < old.size(); j++) {
                    // The flag is set when the type is found in the first list, so it stays false
                    // only for an entry missing there.
                    if (newTasks.get(i).gettType().equals(old.get(j).gettType())) {
                        isNew = true;
                    }
                }
                if (!isNew) {
                    newTasks.get(i).setComplete(true);
                    return i;
                }
            }
            return 0;
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;

            case R.id.nodata:
            case R.id.neterror:
                loadHistory(false);
                break;
        }
    }
}
