/*
 * Shows the monthly record list of one decoration book along with its budget, total spent and
 * record count. onCreate registers with EventBus, reads the book from the intent, sets up the
 * adapter and calls loadRecords, which runs the DAO query through the Handler and then signals it
 * to refresh the list. Tapping a record opens DecorationTakeRecordActivity; deleting one updates
 * the DAO and posts the record on EventBus, and this activity's own onEventMainThread receives
 * that post and reloads. The handler is also passed to getMonthlyData, and its other case expects
 * a Float total in obj and a count in arg1.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.adapter.DecorationMonthAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.database.DecorationDao;
import com.ralbemex.data.DecorationBookData;
import com.ralbemex.data.DecorationItemRecordData;
import com.ralbemex.data.DecorationMonthData;
import com.ralbemex.util.Utility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DecorationRecordListActivity extends BaseActivity implements View.OnClickListener{

    private DecorationDao decorationManager;

    private DecorationBookData currentBook;

    private List<DecorationMonthData> monthDataList;

    private ListView recordList;

    private DecorationMonthAdapter recordAdapter;

    private TextView budgetText;
    private TextView expenditureText;
    private TextView flowCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before loading so record events posted while this screen exists trigger
        // onEventMainThread; onDestroy unregisters to stop deliveries after the activity is gone.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_decoration_recordlist);
        decorationManager = DecorationDao.getInstance(getApplicationContext());
        Intent intent = getIntent();
        // The book may be missing; then the budget text stays unset and loadRecords queries book
        // id 0.
        currentBook = intent.getParcelableExtra("decoration_current_book");
        initViews();
        loadRecords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(){
        recordList = (ListView) findViewById(R.id.record_list);
        findViewById(R.id.back).setOnClickListener(this);
        budgetText = (TextView) findViewById(R.id.budget);
        expenditureText = (TextView) findViewById(R.id.expenditure);
        flowCountText = (TextView) findViewById(R.id.flow_count);
        if(currentBook!=null){
            budgetText.setText(Utility.formatWanAmount(currentBook.getBudget()));
        }


        recordAdapter = new DecorationMonthAdapter(this);
        recordList.setAdapter(recordAdapter);

        recordAdapter.setClickListener(new DecorationMonthAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(DecorationItemRecordData item) {
                Intent intent = new Intent(DecorationRecordListActivity.this, DecorationTakeRecordActivity.class);
                // The cast is needed because putParcelableArrayListExtra accepts only an
                // ArrayList; the categories come from the record's own book id, with null as the
                // second argument.
                intent.putParcelableArrayListExtra("decoration_category_list",
                        (ArrayList) decorationManager.getCategoriesWithRecords(item.getBookId(),null));
                intent.putExtra("record_data", item);
                startActivity(intent);
            }
        });

        recordAdapter.setDeleteListener(new DecorationMonthAdapter.ItemDeleteListener() {
            @Override
            public void onItemDeleted(DecorationItemRecordData item) {
                // The record is updated with false and then posted on the bus; the post reaches
                // onEventMainThread here and reloads the month list, so deletions refresh the
                // screen through the bus rather than directly.
                decorationManager.updateRecord(item,false);
                EventBus.getDefault().post(item);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadRecords(){
        // The query runs later on the handler's looper, and the list refresh message is sent only
        // after monthDataList is assigned, so the handler never reads a list from a previous load
        // mid-update.
        handler.post(new Runnable() {
            @Override
            public void run() {
                long bookId = 0;
                if(currentBook!=null){
                    bookId = currentBook.getBookId();
                }
                monthDataList = decorationManager.getMonthlyData(bookId,handler);
                handler.sendEmptyMessage(1048635);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Created during construction on the thread building the activity, so it exists before
     * onCreate calls loadRecords and its messages are handled on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // refresh the spent total and record count
                case 1048636:
                    // The unboxing cast requires the sender to put a Float in obj; any other type
                    // or null throws here.
                    float amount = (Float)msg.obj;
                    int count = msg.arg1;
                    expenditureText.setText(Utility.formatWanAmount(amount));
                    flowCountText.setText("流水共"+count+"笔");
                    break;
                // refresh the monthly record list
                case 1048635:
                    // A null or empty result clears the adapter's items.
                    if(Utility.isNonEmpty(monthDataList)){
                        recordAdapter.replaceItems(monthDataList);
                    }else{
                        recordAdapter.replaceItems(new ArrayList<DecorationMonthData>());
                    }
                    break;
            }
        }
    };

    /**
     * Called on the main thread for every DecorationItemRecordData posted on the default bus,
     * including the ones this activity posts after a delete, and simply repeats the full load.
     */
    public void onEventMainThread(DecorationItemRecordData data){
        loadRecords();
    }
}
