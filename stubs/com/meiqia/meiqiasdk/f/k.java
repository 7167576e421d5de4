/* Stand-in for the Meiqia chat SDK's intent builder, which the app names
 * "com.meiqia.meiqiasdk.f.k" (obfuscated). The intent it builds opens ChatUnavailableActivity,
 * which tells the user the chat service is not available; the client info, group and routing
 * travel along as extras. */
package com.meiqia.meiqiasdk.f;

import android.content.Context;
import android.content.Intent;

import com.meiqia.core.c_2;
import com.meiqia.meiqiasdk.activity.ChatUnavailableActivity;

import java.util.HashMap;

public class k {

	private static final String EXTRA_CLIENT_INFO = "clientInfo";
	private static final String EXTRA_GROUP_ID = "groupId";
	private static final String EXTRA_SCHEDULE_RULE = "scheduleRule";

	private final Intent intent;

	public k(Context context) {
		intent = new Intent(context, ChatUnavailableActivity.class);
	}

	/** The client's details shown to the agent (name, avatar, tel, comment). */
	public k a(HashMap<String, String> clientInfo) {
		intent.putExtra(EXTRA_CLIENT_INFO, clientInfo);
		return this;
	}

	/** The agent group to talk to. */
	public k a(String groupId) {
		intent.putExtra(EXTRA_GROUP_ID, groupId);
		return this;
	}

	/** How the conversation is routed. */
	public k a(c_2 rule) {
		intent.putExtra(EXTRA_SCHEDULE_RULE, rule.name());
		return this;
	}

	/** The intent that opens the chat screen. */
	public Intent a() {
		return intent;
	}
}
