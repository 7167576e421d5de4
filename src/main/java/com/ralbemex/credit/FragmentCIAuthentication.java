/*
 * Runs the identity-check quiz step of the credit report flow. Questions either arrive in the
 * arguments (requestCode 300) or are fetched from the questions URL (requestCode 0), then are
 * sorted by quesnum and option num and bound to AuthenticationQuestionAdapter. Each tap on an
 * option writes the chosen answer into the shared questions list, which validateAnswers checks and
 * buildAnswerString turns into the options header of the submit request. Server outcomes go to the
 * observer as CreditInfoEventData, to a give-up dialog that can re-request with iskeep set, or to
 * error panels chosen by network state.
 */
package com.ralbemex.credit;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralbemex.adapter.AuthenticationQuestionAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.AuthenticationOptionsData;
import com.ralbemex.data.AuthenticationQuestionData;
import com.ralbemex.data.CreditInfoEventData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.AlertDialogHelper;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FragmentCIAuthentication extends CIBaseFragment implements View.OnClickListener{

    /**
     * 0 means questions are fetched here and answers go to the apply-report URL; 300 means
     * questions come in the arguments and answers go to the reset-password URL. Any other value
     * loads nothing and submits nothing.
     */
    private int requestCode;
    private String accountId;
    private ProgressDialog progressDialog;
    private AuthenticationQuestionAdapter adapter;
    private InnerListView listView;
    /**
     * Shared by the answer listener, validateAnswers and buildAnswerString, and handed to the
     * adapter; bindQuestions replaces it wholesale after a fetch.
     */
    private List<AuthenticationQuestionData> questions;
    private View contentView;
    private View noDataView;
    private View netErrorView;
    private TextView noDataHintView;

    public FragmentCIAuthentication(int type) {
        super(type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            requestCode = bundle.getInt("requestCode", 0);
            // Only read when requestCode is 300; on the 0 path the field is overwritten by the
            // fetched list.
            questions = bundle.getParcelableArrayList("questionList");
            accountId = bundle.getString("accountId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_info_authentication, container, false);
        initViews(view);
        // For 300 with a null or empty list nothing is requested or shown here.
        if(requestCode == 0){
            requestQuestions("");
        }else if(requestCode == 300){
            if(questions != null && questions.size() > 0){
                showQuestions();
            }
        }
        return view;
    }

    @Override
    public void onStop() {
        // Dismissing here keeps a loading dialog from outliving the visible fragment.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        super.onStop();
    }

    private void showQuestions(){
        contentView.setVisibility(View.VISIBLE);
        adapter.replaceItems(questions);
    }

    private void initViews(View contentView){
        this.contentView = contentView.findViewById(R.id.content);

        listView = (InnerListView) contentView.findViewById(R.id.question_list);
        adapter = new AuthenticationQuestionAdapter(getActivity());
        listView.setAdapter(adapter);

        noDataView = contentView.findViewById(R.id.opencardlist_nodata);
        noDataHintView = (TextView) noDataView.findViewById(R.id.nodata_hint);
        noDataView.setOnClickListener(this);

        netErrorView = contentView.findViewById(R.id.opencardlist_neterror);
        netErrorView.setOnClickListener(this);

        contentView.findViewById(R.id.submit_btn).setOnClickListener(this);
        adapter.setOnAnswerListener(new AuthenticationQuestionAdapter.OnAnswerListener() {
            @Override
            public void onAnswered(int position, int answer) {
                // position indexes this.questions, so the adapter items must follow the same order
                // as that list; validateAnswers treats an answer of 0 or below as unanswered.
                questions.get(position).setAnswer(answer);
            }
        });
    }

    public void requestQuestions(String iskeep){
        String url = AppConfig.getInstance(getActivity()).getZxQuestionsUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
        // Empty for the first load and for retries; showGiveUpDialog passes "1" when the user
        // chooses to continue.
        if(!TextUtils.isEmpty(iskeep)){
            headers.put("iskeep", iskeep);
        }
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(headers)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception exception) {
                        showError("请求失败");
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        String code = Utility.getJsonString(jsonObject, "code");
                        // Code 3 hands off to the SMS-code page; phoneNum, requestCode, accountId
                        // and accountStatus are exactly the keys FragmentCIAuthenticationCode
                        // reads in onCreate.
                        if("3".equals(code)){
                            String phone = Utility.getJsonString(jsonObject, "phone");
                            Bundle bundle = new Bundle();
                            bundle.putString("phoneNum", phone);
                            bundle.putInt("requestCode", requestCode);
                            bundle.putString("accountId", accountId);
                            bundle.putString("accountStatus", getAccountStatus());

                            if(getObserver() != null){
                                getObserver().onEventData(new CreditInfoEventData(CreditInfoMainActivity.PageType.AUTHENTICATION, FragmentCIAuthentication.this,
                                        CreditInfoMainActivity.FlowState.CHANGE_AUTHENTICATION, bundle));
                            }
                        }else if("2".equals(code)){
                            // Code 2 goes through messageHandler, which dismisses the loading
                            // dialog and opens the give-up dialog; obj carries desc, but the
                            // handler shows its own fixed text instead.
                            Message message = Message.obtain();
                            message.what = 2;
                            message.obj = Utility.getJsonString(jsonObject, "desc");
                            messageHandler.sendMessage(message);
                        } else if (!"1".equals(code)) {
                            // Any code other than 1, 2 or 3, a missing one included, ends in
                            // showError with the server's desc.
                            onFailure(Utility.getJsonString(jsonObject, "desc"));
                        } else {
                            // Code "1" carries the question list. It is sorted in place
                            // before binding, so display order follows quesnum and option num
                            // rather than server order.
                            String questionArray = Utility.getJsonString(jsonObject, "questions");
                            List<AuthenticationQuestionData> questions = JSON.parseArray(questionArray, AuthenticationQuestionData.class);
                            prepareQuestions(questions);
                            bindQuestions(questions);
                        }
                    }

                    @Override
                    public void onFailure(String code) {
                        showError(code);
                    }

                    @Override
                    public void onStart() {
                        // Clears the dialog left by an earlier request; the dialog for this
                        // request is created only after execute returns, below.
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                    }
                });
        // Kept in the field so a later onStart, messageHandler or onStop can dismiss it;
        // setCancelable(false) stops the back key from closing it.
        progressDialog = Utility.createDefaultLoadingDialog(getActivity());
        progressDialog.setCancelable(false);
    }

    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            // Case 2 is posted by requestQuestions when the server answers with code 2.
            switch (msg.what) {
                case 1024*1024:
                    showError("");
                    break;
                case 2:
                    String resonseDesc = "您的个人信用信息产品已存在。若继续申请查询，现有的个人信用信息产品将不再保留，是否继续？";
                    showGiveUpDialog(resonseDesc);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Ascending bubble sort on quesnum, in place. For example, [3, 1, 2] becomes [1, 3, 2] and
     * then [1, 2, 3] in the first pass, and the second pass swaps nothing. Equal quesnum values
     * are never swapped, so their server order is kept.
     */
    public void sortQuestions(List<AuthenticationQuestionData> list){
        if(Utility.isNonEmpty(list)){
            for(int i = 0; i < list.size() - 1 ; i++ ){
                for(int j = 0; j < list.size() - 1 - i ; j++){
                    if(list.get(j).getQuesnum() > list.get(j + 1).getQuesnum()){  //交换两数位置
                        AuthenticationQuestionData temp = list.get(j);
                        AuthenticationQuestionData temp1 = list.get(j + 1);
                        // remove(j) then add(j, temp1) leaves temp1 at both j and j+1, and
                        // replacing j+1 with temp completes the swap: [A, B] becomes [B], [B, B],
                        // [B], then [B, A].
                        list.remove(j);
                        list.add(j, temp1);
                        list.remove(j+1);
                        list.add(j+1,temp);
                    }
                }
            }
        }
    }

    /**
     * Same bubble sort keyed on num. An empty list needs no guard, because size() - 1 is -1 and
     * the outer loop never runs.
     */
    public void sortOptions(List<AuthenticationOptionsData> list){
        for(int i = 0; i < list.size() - 1 ; i++ ){
            for(int j = 0; j < list.size() - 1 - i ; j++){
                if(list.get(j).getNum() > list.get(j + 1).getNum()){  //交换两数位置
                    AuthenticationOptionsData temp = list.get(j);
                    AuthenticationOptionsData temp1 = list.get(j + 1);
                    list.remove(j);
                    list.add(j, temp1);
                    list.remove(j+1);
                    list.add(j+1,temp);
                }
            }
        }
    }

    /**
     * Sorts the questions, then each question's options, in place on the same list the caller then
     * binds.
     */
    public void prepareQuestions(List<AuthenticationQuestionData> list){
        if(Utility.isNonEmpty(list)){
            sortQuestions(list);
            for(int i = 0; i < list.size(); i++){
                sortOptions(list.get(i).getOptions());
            }
        }
    }

    /**
     * A failure posts the tip and offers to re-fetch or give up. A success packs the tip and ids
     * into a bundle and ends the quiz in the way requestCode selects.
     */
    private void showResult(String tip, boolean success){
        if(!success){
            if(getObserver() != null){
                getObserver().onTipUpdated(tip);
            }
            showGiveUpDialog(tip + "，是否重新答题？");
        }else{
            Bundle bundle = new Bundle();
            bundle.putBoolean("success", success);
            bundle.putString("tip", tip);
            bundle.putInt("requestCode", requestCode);
            bundle.putString("accountId", accountId);
            bundle.putString("accountStatus", getAccountStatus());

            // The EventBus post sits inside the observer check, so without an observer neither the
            // page event nor UPDATE_APPLYED is sent.
            if(requestCode == 0){
                if(getObserver() != null){
                    getObserver().onEventData(new CreditInfoEventData(CreditInfoMainActivity.PageType.AUTHENTICATION, FragmentCIAuthentication.this, null, bundle));
                    EventBus.getDefault().post(CreditInfoMainActivity.UpdateStatus.UPDATE_APPLYED);
                }
            }else if(requestCode == 300){
                // For 300 the same bundle rides along as intent extras and the host activity is
                // finished, which ends this flow.
                Intent intent = new Intent(getActivity(), CreditInfoDealAfterApplyActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    /**
     * Used for requestCode 0; onClick calls it only after validateAnswers passes.
     */
    public void submitAnswers(){
        String url = AppConfig.getInstance(getActivity()).getZxApplyReportUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
        String option = buildAnswerString();
        headers.put("options", option);
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(headers)
                .execute(new SubmitCallback());
        progressDialog = Utility.createDefaultLoadingDialog(getActivity());
        progressDialog.setCancelable(false);
    }

    /**
     * Used for requestCode 300 and sends the same options header to the reset-password URL; here
     * the dialog's cancelable setting is left as createDefaultLoadingDialog made it.
     */
    public void submitAnswersAlt(){
        String url = AppConfig.getInstance(getActivity()).getZxApplyResetPwdUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
        String option = buildAnswerString();
        headers.put("options", option);
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(headers)
                .execute(new SubmitCallback());
        progressDialog = Utility.createDefaultLoadingDialog(getActivity());
    }

    // answers joined with "o" as separator
    private String buildAnswerString(){
        StringBuilder sb = new StringBuilder();
        // Answers appear in the current list order, which after a fetch is ascending quesnum.
        for (AuthenticationQuestionData data : questions) {
            sb.append(data.getAnswer()+"o");
        }
        // Drops the trailing separator; answers 2, 1, 4 give "2o1o4o" and then "2o1o4". A
        // non-empty questions list is required, since the cut ends at length - 1.
        return sb.substring(0,sb.length()-1);
    }

    private void bindQuestions(List<AuthenticationQuestionData> questions){
        contentView.setVisibility(View.VISIBLE);
        // Replacing the field makes later answers, validation and submission all use the newly
        // fetched list.
        this.questions = questions;
        adapter.replaceItems(questions);
    }

    private void showError(String msg){
        contentView.setVisibility(View.GONE);
        // With a network the failure is treated as a server or data problem and the no-data panel
        // is shown; without one, the network-error panel is shown.
        if(Utility.isNetworkAvailable(getActivity())){
            netErrorView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }else{
            netErrorView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        // The hint text is set even when the network-error panel is the one showing.
        noDataHintView.setText(msg);
    }

    public boolean validateAnswers(){
        boolean result = false;
        for(int i = 0; i < questions.size(); i++){
            // Stops at the first unanswered question in list order, posts a tip and scrolls to it;
            // an empty list passes.
            if(questions.get(i).getAnswer() <= 0){
                if(getObserver() != null){
                    getObserver().onTipUpdated("题目未答完");
                }
                listView.smoothScrollToPosition(i);
                return result;
            }
        }
        result = true;
        return result;
    }

    /**
     * An inner class so the callbacks can reach progressDialog and showResult; both submit methods
     * use it.
     */
    class SubmitCallback extends ResultCallback<JSONObject> {

        @Override
        public void onError(Request request, Exception exception) {
            showResult("请求失败", false);
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // Only code "1" counts as success, and desc becomes the tip in either outcome.
            if (!"1".equals(Utility.getJsonString(jsonObject, "code"))) {
                onFailure(Utility.getJsonString(jsonObject, "desc"));
                return;
            }
            showResult(Utility.getJsonString(jsonObject, "desc"), true);
        }

        @Override
        public void onFailure(String code) {
            showResult(code, false);
        }

        @Override
        public void onStart() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    private void showGiveUpDialog(String message) {
        AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage(message);
        // Continuing re-fetches the questions with iskeep set to "1", the only non-empty value
        // ever passed to requestQuestions.
        builder.setPositiveButton("继续申请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestQuestions("1");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("放弃申请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Giving up with no observer closes the host activity; otherwise the observer gets
                // a GIVEUP event with no bundle.
                if (getObserver() == null) {
                    getActivity().finish();
                } else {
                    getObserver().onEventData(new CreditInfoEventData(CreditInfoMainActivity.PageType.AUTHENTICATION,
                            FragmentCIAuthentication.this, CreditInfoMainActivity.FlowState.GIVEUP, null));
                }
            }
        });

        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                // A requestCode other than 0 or 300 passes validation but sends nothing.
                if(validateAnswers()){
                    if(requestCode == 0){
                        submitAnswers();
                    }else if(requestCode == 300){
                        submitAnswersAlt();
                    }
                }
                break;
            case R.id.opencardlist_nodata:
                case R.id.opencardlist_neterror:
                // Both retry panels reload the questions with no iskeep and hide themselves; if
                // the reload fails, showError chooses again which panel to show.
                requestQuestions("");
                netErrorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                break;
        }
    }
}
