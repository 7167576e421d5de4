package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.ToolInfo;

/**
 * Hosts one tool fragment, chosen by the TOOLID_KEY extra among RalbemexMap's tools. The tool
 * fragments bring their own title bar and read any further extras (BANK_NAME, NEED_PAY, ...) from
 * this activity's intent. An unknown id leaves nothing to show, so the screen closes.
 */
public class ToolSingleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool_single);
		// After a recreation the fragment manager restores the tool itself.
		if (savedInstanceState != null) {
			return;
		}
		ToolInfo toolInfo = RalbemexMap.getToolInf(getIntent().getStringExtra("TOOLID_KEY"));
		if (toolInfo == null || toolInfo.getFclass() == null) {
			finish();
			return;
		}
		Fragment fragment = Fragment.instantiate(this, toolInfo.getFclass().getName());
		getSupportFragmentManager().beginTransaction().replace(R.id.tool_single_content, fragment).commit();
	}
}
