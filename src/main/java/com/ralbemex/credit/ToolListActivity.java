/*
 * Shows a grid of tools taken from RalbemexMap. The list's last entry is dropped, then blank
 * ToolInfo cells pad it to a multiple of four before it goes to the adapter.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.adapter.ToolAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.ToolInfo;
import com.ralbemex.ui.InnerGridView;

import java.util.ArrayList;

public class ToolListActivity extends BaseActivity implements View.OnClickListener{
    private InnerGridView toolGrid;
    private ToolAdapter toolAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toollist);

        bindViews();
        toolAdapter = new ToolAdapter(this);
        toolGrid.setAdapter(toolAdapter);
        ArrayList<ToolInfo> toolInfos = RalbemexMap.getToolList();
        // The list must not be empty, since size() - 1 is used as an index.
        toolInfos.remove(toolInfos.size()-1);
        // pad with empty cells so the last row of four is full
        int extraTemplate = 4-(toolInfos.size()%4);
        if (extraTemplate<4) {
            for (int i=0;i<extraTemplate;i++){
                toolInfos.add(new ToolInfo("",null ,"",0));
            }
        }
        toolAdapter.replaceItems(toolInfos);
    }

    private void bindViews() {
        findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.header_title)).setText("工具");
        toolGrid = (InnerGridView)findViewById(R.id.toollist_gridview);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }
}
