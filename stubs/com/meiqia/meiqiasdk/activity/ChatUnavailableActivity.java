/* Part of the Meiqia chat SDK stand-in: the screen the chat intent opens. No chat service is
 * available here, so it only says so. Needs a manifest entry
 * <activity android:name="com.meiqia.meiqiasdk.activity.ChatUnavailableActivity" />. */
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ChatUnavailableActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("在线客服");
		TextView message = new TextView(this);
		message.setGravity(Gravity.CENTER);
		message.setText("在线客服暂不可用");
		setContentView(message);
	}
}
