/*
 * Shows the user's credit score on a share card, lets the user pick the card's background from a
 * grid of skins, and can share an image of that card. onCreate reads the score, comment and level
 * from the launching intent, builds the skin list, then wires the views. The grid adapter, the
 * selection helper and the card all use the same skin list. Picking a skin resets every skin's
 * selected flag, redraws the grid and repaints the card.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.adapter.BaseItemAdapter;
import com.ralbemex.adapter.CommonViewHolder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BillSkinData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.ui.CreditScoresShareView;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreditShareScoresActivity extends BaseActivity implements View.OnClickListener{
    private CreditScoresShareView shareView;
    private InnerGridView gridView;
    private BaseItemAdapter adapter;

    private List<BillSkinData> skins;

    private int scores;
    private String comment;
    private String levelStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_sharescores);
        // A missing score extra yields 0, and missing comment or level extras come back as null.
        scores=getIntent().getIntExtra("scores",0);
        comment=getIntent().getStringExtra("comment");
        levelStr=getIntent().getStringExtra("levelstr");

        // Must run before initViews, which reads the first skin and hands this list to the
        // adapter.
        loadSkins();
        initViews();

    }

    private void initViews(){
        ((TextView)findViewById(R.id.header_title)).setText("晒晒分");

        gridView=(InnerGridView)findViewById(R.id.xybsharescore_gridview);
        shareView=(CreditScoresShareView)findViewById(R.id.share_view);
        shareView.setBgResourceId(skins.get(0).getResouceId());
        shareView.setScoreInfo(scores,comment,levelStr);


        adapter=new BaseItemAdapter<BillSkinData>(this, R.layout.credit_score_share_grid_item, skins) {
            @Override
            protected void bindView(CommonViewHolder holder, final BillSkinData skin) {
                // The check mark follows the selected flag, which is why a click calls
                // notifyDataSetChanged after selectSkin.
                if (skin.isSelected()) {
                    holder.findViewById(R.id.selected_img).setVisibility(View.VISIBLE);
                }else{
                    holder.findViewById(R.id.selected_img).setVisibility(View.GONE);
                }
                holder.setImageRes(R.id.skin_img, skin.getClipedResourceId());
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectSkin(skin);
                        notifyDataSetChanged();
                        shareView.setBgResourceId(skin.getResouceId());
                    }
                });
            }
        };

        gridView.setAdapter(adapter);

        findViewById(R.id.header_back).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);

        // Outside the credit app the share button is hidden, so its case in onClick is reached
        // only when this check passes.
        if(!Utility.isCreditApp(this)){
            findViewById(R.id.share_btn).setVisibility(View.GONE);
        }
    }


    private void loadSkins(){
        skins=new ArrayList<>();
        // Skins follow the map's iteration order, which decides which skin is first and
        // preselected.
        for (Map.Entry entry : RalbemexMap.getCreditScoreShareMap().entrySet()){
            skins.add((BillSkinData) entry.getValue());
        }
        // An empty map makes get(0) throw, so at least one skin is required.
        selectSkin(skins.get(0));
    }



    // Marks only the given skin as selected
    private void selectSkin(BillSkinData skin){
        for(BillSkinData data:skins){
            // Matching is by skin id, so every skin that shares the chosen skin's id is marked
            // selected.
            data.setSelected(skin.getSkinId()==data.getSkinId());
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back:
                finish();
                break;
            case R.id.share_btn:
                // The bitmap is captured from the card when the button is pressed, so it shows the
                // currently chosen background and score.
                Utility.showShareDialog(Utility.SHARE_TYPE_FOURTH,this,
                        "我的信用分",
                        "点滴信用，贵在积累",
                        "http://www.credit-share.example/zx/",
                        Utility.getViewBitmap2(shareView));

                break;
            default:
                break;
        }
    }

}
