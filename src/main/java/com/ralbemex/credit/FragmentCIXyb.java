/*
 * Shows the user's credit score on an animated dashboard, together with five credit items (credit
 * report, credit card, housing fund, social insurance, education), each with a get/view button,
 * subtitle and icon. Data comes from a server call; each result is passed to applyData, which
 * updates the views and caches the JSON locally, and a cached copy is replayed on start. Score
 * bands come from the static levelConfig, which the server may replace and which the static
 * helpers below read to work out a band, its name and its share text. EventBus events trigger a
 * refresh or clear the data, and the dashboard's score-change callback recolors the header when
 * the band changes.
 */
package com.ralbemex.credit;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CreditScoreLevelData;
import com.ralbemex.data.CreditXybData;
import com.ralbemex.data.CreditXybLevelData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.AlertDialogHelper;
import com.ralbemex.ui.CreditScoresDashboard;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class FragmentCIXyb extends Fragment implements View.OnClickListener{

    /**
     * Default band boundaries and names, used until a server response supplies its own. Six
     * boundaries mark out five bands, one per name. The field is static, so every instance and the
     * static helpers share whichever config was applied last.
     */
    public static CreditXybLevelData levelConfig = new CreditXybLevelData("350,550,600,650,700,950","较差,中等,良好,优秀,极好");//默认数据！

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment is registered here and unregistered in onDestroy, so the onEventMainThread
        // handlers receive events for the whole of that span.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        // Stops the dashboard's running animation before the fragment leaves its activity.
        if(scoresDashboard !=null){
            scoresDashboard.cancelAnimation();
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. bindViews first restores the cached score. Logged-out users then
        // have their cache wiped, so loadCachedData finds nothing to replay. Finally a fresh
        // request runs without deferring the animation.
        View view =inflater.inflate(R.layout.fragment_credit_info_xyb, container, false);
        bindViews(view);
        //未登录移除征信缓存
        if(!AppConfig.getInstance(getActivity()).isLogin()){
            clearCredit();
        }
        loadCachedData();
        fetchData(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches up on a score that arrived while the fragment was not resumed, when applyData
        // skipped the animation.
        if(score!= shownScore){
            animateScore(score);
        }
    }
    private void animateScore(final int newScore){
        // Waits 500 ms and then pushes the current score field, not the argument, to the
        // dashboard, and records it in shownScore so onResume does not repeat it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scoresDashboard.setScore(score);
                shownScore = score;
            }
        }, 500);
    }

    /**
     * Any CreditXybData event triggers a refetch, with animation deferred until the fragment is
     * resumed.
     */
    public void onEventMainThread(CreditXybData xybData){
        fetchData(true);
    }

    public void onEventMainThread(Integer what){
        // Only these two integer values are acted on: one refetches, the other clears the credit
        // data. Other integers, including the one saveScore posts, are ignored here.
        if(what == 1048630){
            fetchData(true);
        }else if(what == 1048631){
            clearCredit();
        }
    }

    private CreditScoresDashboard scoresDashboard;
    private TextView zxSubtitleView;
    private TextView zxButton;
    private TextView xykSubtitleView;
    private TextView xykButton;
    private TextView gjjSubtitleView;
    private TextView gjjButton;
    private TextView sbSubtitleView;
    private TextView sbButton;
    private TextView xlSubtitleView;
    private TextView xlButton;
    private ImageView zhengxinIcon;
    private ImageView creditCardIcon;
    private ImageView houseIcon;
    private ImageView shebaoIcon;
    private ImageView xueliIcon;
    private View redPointView;
    private View topView;
    /**
     * The last data applied, or null until the first cached or fetched result. onClick reads it to
     * choose destinations.
     */
    private CreditXybData creditData;
    /**
     * Public static defaults, overwritten in applyData whenever the server supplies a non-empty
     * address.
     */
    public static String gjjUrl = "http://gjj.example/query/?source=13011&from=hsk";
    public static String sbUrl = "http://gjj.example/query/?shebao=true&source=13011&from=hsk";
    public static String ITEM_ZX = "0";
    public static String ITEM_XYK = "1";
    public static String ITEM_GJJ = "2";
    public static String ITEM_SB = "3";
    public static String ITEM_XL = "4";
    /**
     * score is the latest known score, and shownScore is the one last pushed to the dashboard.
     * They differ while an animation is still pending.
     */
    private int score;
    private int shownScore;
    /**
     * Parsed from the server data. onClick compares it with zero, and the stored count is set to
     * it when the privilege page is opened.
     */
    private int privilegeCount =0;
    private Handler handler =new Handler();
    private void bindViews(View view){
        scoresDashboard = (CreditScoresDashboard) view.findViewById(R.id.credit_scores);
        zxSubtitleView = (TextView) view.findViewById(R.id.zx_subtitle);
        zxButton = (TextView) view.findViewById(R.id.zx_btn);
        xykSubtitleView = (TextView) view.findViewById(R.id.xyk_subtitle);
        xykButton = (TextView) view.findViewById(R.id.xyk_btn);
        gjjSubtitleView = (TextView) view.findViewById(R.id.gjj_subtitle);
        gjjButton = (TextView) view.findViewById(R.id.gjj_btn);
        sbSubtitleView = (TextView) view.findViewById(R.id.sb_subtitle);
        sbButton = (TextView) view.findViewById(R.id.sb_btn);
        xlSubtitleView = (TextView) view.findViewById(R.id.xl_subtitle);
        xlButton = (TextView) view.findViewById(R.id.xl_btn);
        zhengxinIcon = (ImageView) view.findViewById(R.id.zhengxin);
        creditCardIcon = (ImageView) view.findViewById(R.id.credit_card);
        houseIcon = (ImageView) view.findViewById(R.id.house);
        shebaoIcon = (ImageView) view.findViewById(R.id.shebao);
        xueliIcon = (ImageView) view.findViewById(R.id.xueli);
        topView =view.findViewById(R.id.top);
        redPointView =view.findViewById(R.id.red_point);
        view.findViewById(R.id.scores_sort).setOnClickListener(this);
        view.findViewById(R.id.credit_privilege).setOnClickListener(this);
        view.findViewById(R.id.zx).setOnClickListener(this);
        view.findViewById(R.id.xyk).setOnClickListener(this);
        view.findViewById(R.id.gjj).setOnClickListener(this);
        view.findViewById(R.id.sb).setOnClickListener(this);
        view.findViewById(R.id.xl).setOnClickListener(this);
        view.findViewById(R.id.credit_scores).setOnClickListener(this);
        // Fires as the dashboard's displayed score changes. The header background is redrawn only
        // when the band differs from lastLevel, not on every tick.
        scoresDashboard.setOnScoreChangeListener(new CreditScoresDashboard.OnScoreChangeListener() {
            @Override
            public void onScoreChanged(int newScore) {
                if(getLevelPosition(String.valueOf(newScore))!=lastLevel){
                    updateScoreBackground(String.valueOf(newScore));
                }
            }
        });
        //缓存的征信分
        try{
            // Restores the last saved score so the dashboard can start from it. A non-numeric or
            // non-positive value leaves score at 0.
            String scoreCache = AppConfig.getInstance(getActivity()).getString("credit_score", "");
            if(!TextUtils.isEmpty(scoreCache)){
                int scoreInCache = Integer.parseInt(scoreCache);
                if(scoreInCache>0){
                    score =scoreInCache;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadCachedData(){
        // Replays the cached JSON through applyData without deferring the animation. An empty
        // string means there is no cache.
        String cache = AppConfig.getInstance(getActivity()).getString("credit_xybdata", "");
        if(!TextUtils.isEmpty(cache)){
            applyData(JSON.parseObject(cache,CreditXybData.class),false);
        }
    }

    private void clearCredit(){
        // Empties the cache and applies a blank data object to reset the views. It also hides the
        // red dot and resets the stored privilege count, so the next non-zero count will show the
        // dot again.
        AppConfig.getInstance(getActivity()).setString("credit_xybdata", "");
        applyData(new CreditXybData(),false);
        redPointView.setVisibility(View.GONE);
        AppConfig.getInstance(getActivity()).setInt("credit_privilege_count",0);
    }

    private void saveCache(CreditXybData xybData){
        AppConfig.getInstance(getActivity()).setString("credit_xybdata", JSON.toJSONString(xybData));
    }
    private void fetchData(final boolean doAnima){
        // Requests the score index with the common parameters sent as headers. doAnima is passed
        // through to applyData, so event-driven refreshes wait for the fragment to be resumed
        // before animating.
        String url =AppConfig.getInstance(getActivity()).getCreditScoreIndexUrl();
        HashMap<String,String> params = CommonParams.buildCommonParams(getActivity());
        BaseRequest.Builder builder =new BaseRequest.Builder();
        builder.setUrl(url).setHeaders(params).execute(new ResultCallback<JSONObject>(){

            @Override
            public void onError(Request request, Exception e) {
                showErrorDialog();
            }

            @Override
            public void onSuccess(JSONObject object) {
                // Only the "data" member of the response is mapped to CreditXybData.
                CreditXybData xybData = JSON.parseObject(Utility.getJsonString(object, "data"),CreditXybData.class);
                applyData(xybData,doAnima);
            }

            @Override
            public void onFailure(String errorMsg) {
                showErrorDialog();
            }
        });
    }

    private AlertDialogHelper confirmDialog;
    /**
     * Both failure paths come here. Nothing is shown once the fragment has no activity.
     */
    private void showErrorDialog(){
        String msg ="哎呀！获取数据失败了";
        if(getActivity()!=null){
            // The message is replaced by a no-network notice when no connection is available.
            msg = Utility.isNetworkAvailable(getActivity())? msg:"您的网络未连接";
            // A single dialog is built once and then reused, with only its message updated. Its
            // retry button refetches without deferring the animation.
            if(confirmDialog ==null){
                confirmDialog =new AlertDialogHelper.Builder(getActivity()).setTitle("提示").setMessage(msg)
                        .setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fetchData(false);
                                confirmDialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmDialog.dismiss();
                            }
                        }).create();
            }else{
                confirmDialog.setMessage(msg);
            }
            confirmDialog.show();
        }

    }

    /**
     * Applies one data object to every view and persists it. A null object changes nothing. The
     * score and privilege count are parsed in one try block, so a bad score also skips the red-dot
     * update, but the view updates below still run.
     */
    private void applyData(CreditXybData xybData,boolean doAnima){
        if(xybData !=null) {
            creditData = xybData;
            try{
                score =Integer.parseInt(xybData.getCreditScores());
                if(!TextUtils.isEmpty(creditData.getPrivilegeCount())){
                    privilegeCount =Integer.parseInt(creditData.getPrivilegeCount());
                }
                //特权数量有变化时更新小红点
                if(privilegeCount !=AppConfig.getInstance(getActivity()).getInt("credit_privilege_count",0)){
                    // The red dot is shown only when the new count is non-zero and differs from
                    // the count stored when the user last opened the privilege page. An equal
                    // count leaves the dot as it was.
                    if(privilegeCount!=0){
                        redPointView.setVisibility(View.VISIBLE);
                    }else{
                        redPointView.setVisibility(View.GONE);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // A server-supplied band set replaces the shared static config and makes the dashboard
            // reload its levels, so later band lookups use the new boundaries.
            if(creditData.getCreditLevel()!=null && !TextUtils.isEmpty(creditData.getCreditLevel().getLevel())){
                levelConfig.setLevel(creditData.getCreditLevel().getLevel());
                levelConfig.setLevelName(creditData.getCreditLevel().getLevelName());
                scoresDashboard.loadLevels();

            }
            saveScore(xybData.getCreditScores());
            // Animates at once for cached or first-load data. An event-triggered refresh (doAnima
            // true) animates only when resumed; otherwise onResume picks up the difference.
            if(!doAnima || isResumed()){
                animateScore(score);
            }
            scoresDashboard.setUpdateDate(xybData.getUpdateDate());
            if (!TextUtils.isEmpty(creditData.getZxSubtitle())) {
                zxSubtitleView.setText(creditData.getZxSubtitle());
            }
            // Any of these five report statuses means a report exists. The button then reads "查看"
            // in outline style with the purple icon. Every other status, including null, gets the
            // "获取" filled style.
            if(CreditInfoMainActivity.ReportStatus.ACHIEVE_REPORT.toString().equals(creditData.getZxStatus())
                    ||CreditInfoMainActivity.ReportStatus.UPDATE_TODAY.toString().equals(creditData.getZxStatus())
                    ||CreditInfoMainActivity.ReportStatus.UPDATE_2_7_DAY.toString().equals(creditData.getZxStatus())
                    || CreditInfoMainActivity.ReportStatus.UPDATE_OVERDUE.toString().equals(creditData.getZxStatus())
                    || CreditInfoMainActivity.ReportStatus.LONG_BEFOR_REPORT.toString().equals(creditData.getZxStatus())
                    ) {
                zxButton.setText("查看");
                setButtonStyle(zxButton, false);
                zhengxinIcon.setImageResource(R.drawable.ic_zhengxin_purple);
            }else{
                zxButton.setText("获取");
                setButtonStyle(zxButton, true);
                zhengxinIcon.setImageResource(R.drawable.ic_zhengxin);
            }
            // The remaining four items follow the same pattern: a boolean flag picks "查看" with an
            // outline button and colored icon, or "获取" with a filled button and plain icon.
            // Subtitles change only when the server sends a non-empty one.
            if(creditData.isGetXyk()){
                xykButton.setText("查看");
                setButtonStyle(xykButton, false);
                creditCardIcon.setImageResource(R.drawable.ic_credit_card_green);
            }else{
                xykButton.setText("获取");
                setButtonStyle(xykButton, true);
                creditCardIcon.setImageResource(R.drawable.ic_credit_card);
            }

            // Stores the credit-card flag under its own key, apart from the cached JSON.
            AppConfig.getInstance(getActivity()).setBoolean("credit_getxyk",creditData.isGetXyk());

            if (!TextUtils.isEmpty(creditData.getXykSubtitle())) {
                xykSubtitleView.setText(creditData.getXykSubtitle());
            }

            if(creditData.isGetGjj()){
                gjjButton.setText("查看");
                setButtonStyle(gjjButton, false);
                houseIcon.setImageResource(R.drawable.ic_house_blue);
            }else{
                gjjButton.setText("获取");
                setButtonStyle(gjjButton, true);
                houseIcon.setImageResource(R.drawable.ic_house);
            }
            if (!TextUtils.isEmpty(creditData.getGjjSubtitle())) {
                gjjSubtitleView.setText(creditData.getGjjSubtitle());
            }


            if(creditData.isGetSb()){
                sbButton.setText("查看");
                setButtonStyle(sbButton,false);
                shebaoIcon.setImageResource(R.drawable.ic_safeguard_orange);
            }else{
                sbButton.setText("获取");
                setButtonStyle(sbButton,true);
                shebaoIcon.setImageResource(R.drawable.ic_safeguard);
            }
            if (!TextUtils.isEmpty(creditData.getSbSubtitle())) {
                sbSubtitleView.setText(creditData.getSbSubtitle());
            }

            if(creditData.isGetXl()){
                xlButton.setText("查看");
                setButtonStyle(xlButton,false);
                xueliIcon.setImageResource(R.drawable.ic_xueji_green);
            }else{
                xlButton.setText("获取");
                setButtonStyle(xlButton,true);
                xueliIcon.setImageResource(R.drawable.ic_xueji);
            }
            if (!TextUtils.isEmpty(creditData.getXlSubtitle())) {
                xlSubtitleView.setText(creditData.getXlSubtitle());
            }
            // Non-empty addresses replace the static defaults. Empty ones leave the previous value
            // in place.
            if (!TextUtils.isEmpty(creditData.getGjjUrl())) {
                gjjUrl = creditData.getGjjUrl();
            }
            if (!TextUtils.isEmpty(creditData.getSbUrl())) {
                sbUrl = creditData.getSbUrl();
            }
            // Saves the whole object last, so a cached replay goes through the same path on the
            // next launch.
            saveCache(xybData);
        }
    }//........end of applyData

    private void saveScore(String score){
        // An empty score is neither saved nor announced. Otherwise the string is stored and
        // integer event 1048633 is posted.
        if(!TextUtils.isEmpty(score)){
            AppConfig.getInstance(getActivity()).setString("credit_score",score);
            EventBus.getDefault().post(1048633);
        }
    }

    private void setButtonStyle(TextView view,boolean getNotDetail){
        // true gives white text on the filled blue selector, used for "获取". false gives
        // theme-colored text on the stroked outline, used for "查看".
        if(getNotDetail){
            view.setTextColor(getResources().getColor(R.color.white));
            Utility.setBackgroundResCompat(view,getResources(), R.drawable.blue_btn_selector);
        }else{
            view.setTextColor(getResources().getColor(R.color.import_theme_color));
            Utility.setBackgroundResCompat(view,getResources(),R.drawable.blue_btn_stroke_shape);
        }
    }

    @Override
    public void onClick(View v) {
        // One empty intent is shared by every branch; each branch sets a target or extras before
        // starting an activity. Logged-out users tapping login-gated items go to LoginActivity
        // instead.
        Intent intent =new Intent();
        switch (v.getId()){
            case R.id.scores_sort:
                if(AppConfig.getInstance(getActivity()).isLogin()){
                    if(canUsePrivilege()){
                        // The band and share text come from the score currently shown on the
                        // dashboard, which may lag the score field while an animation is pending.
                        CreditScoreLevelData levelData =buildScoreLevelData(String.valueOf(scoresDashboard.getScore()));
                        if(levelData!=null){
                            Intent toShare =new Intent();
                            toShare.setClass(getActivity(), CreditShareScoresActivity.class);
                            toShare.putExtra("scores", scoresDashboard.getScore());
                            toShare.putExtra("comment",levelData.getLevelComment());
                            toShare.putExtra("levelstr",levelData.getShareComment());
                            getActivity().startActivity(toShare);
                        }
                    }else{
                        Toast.makeText(getActivity(),"初入江湖，大侠先攒点分吧!",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    intent.setClass(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.credit_privilege:
                if(AppConfig.getInstance(getActivity()).isLogin()){
                    // The privilege page opens only when the score reaches the lowest boundary and
                    // the count is positive. Opening it stores the count, which hides the red dot
                    // until the server reports a different count.
                    if(canUsePrivilege() && privilegeCount>0){
                        redPointView.setVisibility(View.GONE);
                        AppConfig.getInstance(getActivity()).setInt("credit_privilege_count",privilegeCount);
                        Utility.startActivityIfLoggedIn(getActivity(), CreditPrivilegeActivity.class, intent);
                    }else{
                        Toast.makeText(getActivity(),"初入江湖，大侠先攒点分吧!",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    intent.setClass(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.zx:
                Utility.startActivityIfLoggedIn(getActivity(), CreditInfoMainActivity.class, intent);
                break;
            case R.id.xyk:
                if(AppConfig.getInstance(getActivity()).isLogin()){
                    // With no data yet, or without the flag, this goes to the bank list instead of
                    // the bill manager. The education item below makes the same choice.
                    if(creditData !=null && creditData.isGetXyk()){
                        Utility.startActivityIfLoggedIn(getActivity(),CardBillMangerActivity.class, intent);
                    }else{
                        Utility.startActivityIfLoggedIn(getActivity(), BankListActivity.class, intent);
                    }
                }else{
                    intent.setClass(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.gjj:
                if(AppConfig.getInstance(getActivity()).isLogin()){
                    if(creditData!=null && !TextUtils.isEmpty(creditData.getGjjUrl())) {
                        intent.putExtra("WEBPAGE_URL", creditData.getGjjUrl());
                        // The title joins the button text with the item name, for example "查看公积金".
                        // Nothing happens if the data holds no address.
                        intent.putExtra("WEBPAGE_TITLE", gjjButton.getText() + "公积金");
                        Utility.startActivityIfLoggedIn(getActivity(), WebActivity.class, intent);
                    }
                }else{
                    intent.setClass(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.sb:
                if(AppConfig.getInstance(getActivity()).isLogin()){
                    if(creditData!=null && !TextUtils.isEmpty(creditData.getSbUrl())) {
                        intent.putExtra("WEBPAGE_URL", creditData.getSbUrl());
                        intent.putExtra("WEBPAGE_TITLE", sbButton.getText() + "社保");
                        Utility.startActivityIfLoggedIn(getActivity(), WebActivity.class, intent);
                    }
                }else{
                    intent.setClass(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.xl:
                if(AppConfig.getInstance(getActivity()).isLogin()){
                    if(creditData!=null && creditData.isGetXl()){
                        Utility.startActivityIfLoggedIn(getActivity(), DegreeInfoActivity.class, intent);
                    }else{
                        Utility.startActivityIfLoggedIn(getActivity(), DegreeMainActivity.class, intent);
                    }
                }else{
                    intent.setClass(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.credit_scores:
                Utility.startActivityIfLoggedIn(getActivity(), CreditScoresHistoryActivity.class, intent);
                break;
        }
    }

    /**
     * 分数是否达到最低等级的分数
     * @return 分数不低于第一档分数时为 true
     */
    private boolean canUsePrivilege(){
        boolean result =false;
        try{
            String level =levelConfig.getLevel();
            String[] levels =level.split(",");
            if(levels.length<1){
                return result;
            }
            // Only the first boundary is compared. With the defaults, a score of 350 qualifies and
            // 349 does not. A parse failure is caught and yields false.
            int ban =Integer.parseInt(levels[0]);
            if(score>=ban){
                result =true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Band index of the last header background applied, starting at -1. The dashboard listener
     * compares new scores against it.
     */
    private int lastLevel =-1;
    public static CreditScoreLevelData buildScoreLevelData(String scoreStr){
        // Fills a level object from a score string. An empty string yields an object with nothing
        // set.
        CreditScoreLevelData levelData =new CreditScoreLevelData();
        if(!TextUtils.isEmpty(scoreStr)){
            levelData.setLevelPosition(getLevelPosition(scoreStr));
            levelData.setLevelName(getLevelName2(levelData.getLevelPosition()));
            levelData.setLevelComment(getLevelComment(levelData.getLevelPosition()));
            levelData.setShareComment(getShareComment(scoreStr));
        }
        return levelData;
    }

    public static String getLevelName2(int levelPosition) {
        String result = "";
        String[] levelNames = levelConfig.getLevelNames();
        // Out-of-range positions, including -1 for scores below the first boundary, give an empty
        // name.
        if (levelNames != null && levelNames.length>=1 && levelPosition<levelNames.length && levelPosition>=0) {
            result =levelNames[levelPosition];
        }
        return result;
    }

    public static String getLevelComment(int levelPosition){
        String levelName = getLevelName2(levelPosition);
        // For example, position 2 with the default names gives "信用良好". An empty name gives "暂无数据".
        if(TextUtils.isEmpty(levelName)){
            return "暂无数据";
        }
        return "信用"+levelName;
    }

    public static int getLevelPosition(String scoreStr){
        // Returns the band index for a score, or -1 for scores below the first boundary or input
        // that does not parse.
        int index =-1;
        try{
            String level =levelConfig.getLevel();
            String[] levels = level.split(",");
            if(levels.length<1){
                return index;
            }
            int score =Integer.parseInt(scoreStr);
            int lastLevel =Integer.parseInt(levels[levels.length-1]);
            // Scores above the top boundary are clamped to it, so with the defaults 1000 is
            // treated as 950 and lands in band 4.
            score =Math.min(score,lastLevel);
            int bad =Integer.parseInt(levels[0]);
            if(score<bad){
                return index;
            }
            // Each band's upper boundary is inclusive. With the defaults, 620 fails 550 and 600,
            // then passes 650, giving index 2. A score of exactly 550 gives index 0.
            for(int i=0;i<levels.length-1;i++){
                int second =Integer.parseInt(levels[i+1]);
                if(score<=second){
                    index =i;
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return index;
    }

    /**
     * One background per band, indexed by band position. Five entries match the five default band
     * names.
     */
    public final int[] levelBackgrounds ={
            R.drawable.credit_score_bg_shape_1,
            R.drawable.credit_score_bg_shape_2,
            R.drawable.credit_score_bg_shape_3,
            R.drawable.credit_score_bg_shape_4,
            R.drawable.credit_score_bg_shape_5
    };
    private void updateScoreBackground(String newScore){
        // Skipped once the fragment has no activity, since resources are needed.
        if(getActivity()==null || isDetached()){
            return;
        }
        //征信分为0的时候
        Drawable newDrawable = Utility.getDrawableCompat(getResources(),R.drawable.credit_score_bg_shape_0);
        // A score of "0" or an empty one keeps the zero-score background and leaves lastLevel
        // unchanged.
        if(!TextUtils.isEmpty(newScore) && !"0".equals(newScore)){
            // A position of -1 (below the first boundary), or one beyond the array when the server
            // sends more bands, falls back to the last background.
            int levelPosition = getLevelPosition(newScore);
            //超出范围时使用最后一个等级的颜色
            if(levelPosition<levelBackgrounds.length && levelPosition>=0) {
                newDrawable = Utility.getDrawableCompat(getResources(), levelBackgrounds[levelPosition]);
            }else{
                newDrawable = Utility.getDrawableCompat(getResources(), levelBackgrounds[levelBackgrounds.length-1]);
            }

            Utility.setBackgroundCompat(topView, newDrawable);
            // Recorded even when it is -1, so the listener's comparison stays in step with what
            // was drawn.
            lastLevel =levelPosition;
        }else{
            Utility.setBackgroundCompat(topView, newDrawable);
        }
    }

    /**
     * One share line per band, in band order. Each holds two halves joined by "|".
     */
    private static final String levelComments[] ={
            "床前明月光|分低心好慌",
            "前路漫漫|既是终点总能到达",
            "不必仰望别人|自己亦是风景",
            "千磨万击还坚劲|分高才能很任性",
            "桃花潭水深千尺|不与大侠比分高"
    };
    /**
     * Picks the share line for a score from the integer boundaries. Parse errors are caught and
     * give an empty string.
     */
    public static String getShareComment(String score){
        String result ="";
        try{
            int scoreInt =Integer.parseInt(score);
            int[] scores =levelConfig.getLevels();
            // Scores below the first boundary use the first line. With the defaults, that is any
            // score under 350.
            if(scoreInt<scores[0]){
                return levelComments[0];
            }
            // If the server sends more bands than there are lines, scores past the fifth band get
            // the last line.
            for(int i=0;i<scores.length-1;i++){
                //防止数组越界
                if(i>=levelComments.length){
                    return levelComments[levelComments.length-1];
                }
                if(scoreInt<scores[i+1]){
                    result =levelComments[i];
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }



}
