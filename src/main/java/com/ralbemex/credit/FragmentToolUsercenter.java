/*
 * Shows the user-center screen: the login/profile row with nickname and avatar, the app version,
 * the service phone, and shortcut rows that each open another screen or service. A broadcast
 * receiver registered in onCreate and unregistered in onDestroy, together with onResume, triggers
 * fetchUserInfo when the user is logged in. fetchUserInfo requests the account data, reads the
 * attributes of the "info" XML tag into AppConfig, and then calls refreshUserView. refreshUserView
 * draws the screen from AppConfig alone, so the stored login state decides what is shown.
 */
package com.ralbemex.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.CircleImageView;
import com.squareup.okhttp.Request;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class FragmentToolUsercenter extends Fragment implements View.OnClickListener{

	private View loginButton;
	private CircleImageView avatarImage;
	private TextView nicknameText;
	private TextView versionText;
	private View onlineBadge;

	/**
	 * Created in onCreate; onDestroy unregisters this same instance, so both steps must keep using
	 * this field.
	 */
	private UserInfoReceiver receiver;

	private boolean onlineServiceOpened = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new UserInfoReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralbemex.action_login_success");
		filter.addAction("com.ralbemex.action.BC_REFRESH_USERINFO");
		// The receiver is registered on the activity, so the two actions trigger a fetch whenever
		// they are broadcast until onDestroy, even while this fragment's view is not visible.
		getActivity().registerReceiver(receiver ,filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
		// With a null parent, the root layout parameters in the layout file are not applied to the
		// inflated view.
		View v = inflater.inflate(R.layout.fragment_tool_usercenter, null);
		bindViews(v);
		return v;
	}

	@Override
    public void onResume() {
		super.onResume();
        // A logged-in user gets fresh data from the network, which is then redrawn by the fetch
        // callback; otherwise the defaults are drawn right away from local state.
        if(AppConfig.getInstance(getActivity()).isLogin()){
            //已经登陆去refresh用户昵称和头像
            fetchUserInfo();
        }else{
            //没有登陆设置默认头像和显示
            refreshUserView();
        }
        onlineServiceOpened = false;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	private void bindViews(View v) {
		loginButton = v.findViewById(R.id.usercenter_login);
		loginButton.setOnClickListener(this);
		avatarImage = (CircleImageView) v.findViewById(R.id.usercenter_avatarimage);
		nicknameText = (TextView) v.findViewById(R.id.usercenter_nickname);
		versionText = (TextView) v.findViewById(R.id.version_name);
		// The version name and service phone are set once when the views are bound, not again on
		// resume.
		versionText.setText(Utility.getVersionName(getActivity()));
		onlineBadge = v.findViewById(R.id.usercenter_online_new);
		((TextView) v.findViewById(R.id.tv_service_tel)).setText(Utility.getServicePhone(getActivity()));

		v.findViewById(R.id.usercenter_recommend).setOnClickListener(this);
		v.findViewById(R.id.usercenter_aboutus).setOnClickListener(this);
		v.findViewById(R.id.usercenter_version).setOnClickListener(this);
		v.findViewById(R.id.online_server).setOnClickListener(this);
		v.findViewById(R.id.phone_server).setOnClickListener(this);
		v.findViewById(R.id.wechart_follow).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		// Every branch that starts this shared intent gets FLAG_ACTIVITY_NEW_TASK; the WeChat
		// branch builds its own intent without the flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (view.getId()) {
		case R.id.usercenter_login:
			// The same row opens ProfileActivity when the stored login flag is true and
			// LoginActivity when it is false.
			if(AppConfig.getInstance(getActivity()).isLogin()) {
				intent.setClass(getActivity(), ProfileActivity.class);
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.usercenter_recommend:
			intent.setClass(getActivity(), GoodAppActivity.class);
			startActivity(intent);
			break;
			case R.id.usercenter_aboutus:
				intent.setClass(getActivity(), AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.usercenter_version:
				Utility.checkAppVersion(getActivity(), true); //检查更新
				break;
			case R.id.online_server:
				Utility.openCustomerService(getActivity(), "");
				// The badge stays hidden until the views are bound again in onCreateView.
				onlineBadge.setVisibility(View.INVISIBLE);
				onlineServiceOpened = true;
				break;
			case R.id.phone_server:
				Utility.callPhone(getActivity(), Utility.getServicePhone(getContext()));
				break;
			case R.id.wechart_follow:
				Intent wechartIntent = new Intent(getActivity(), WeChartFollowActivity.class);
				getActivity().startActivity(wechartIntent);
				break;
		}

	}

	class UserInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null) {
				return ;
			}
			// Both registered actions lead to the same refetch, so a login success and a refresh
			// request are handled the same way.
			if ("com.ralbemex.action_login_success".equals(intent.getAction())
					|| "com.ralbemex.action.BC_REFRESH_USERINFO".equals(intent.getAction())) {
				fetchUserInfo();
			}
		}

	}
	
	private void fetchUserInfo() {
		// The common parameters are sent as request headers, and no body is built.
		String url = AppConfig.getInstance(getActivity()).getQueryUserAccountUrl();
		HashMap<String,String> map = CommonParams.buildCommonParams(getActivity());
		new BaseRequest.Builder()
				.setUrl(url)
				.setHeaders(map)
				.execute(new ResultCallback<XmlHelperData>() {
					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onSuccess(XmlHelperData data) {
						// Walks the pull-parser events until END_DOCUMENT and acts only on
						// START_TAG events named "info". With several info tags, each one
						// overwrites the stored values, so the last one wins.
						XmlPullParser parser = data.getParser();
						try {
							int eventType = parser.getEventType();
							while(eventType != XmlPullParser.END_DOCUMENT) {
								switch (eventType) {
									case XmlPullParser.START_DOCUMENT:
										break;
									case XmlPullParser.START_TAG:
										if("info".equals(parser.getName())) {
											String name = parser.getAttributeValue(null, "cusername"); // 用户名

											String nickname = parser.getAttributeValue(null, "cnickid"); //用户昵称

											String userPhone = parser.getAttributeValue(null, "cphone"); //注册手机号

											String userAvatarUrl = parser.getAttributeValue(null, "ctinyurl"); //用户头像地址

											// Each attribute is stored as read; an attribute
											// missing from the tag returns null and that null is
											// passed to the setter. refreshUserView then reads the
											// values back from AppConfig rather than from these
											// locals.
											AppConfig.getInstance(getActivity()).setUserName(name);
											AppConfig.getInstance(getActivity()).setNickName(nickname);
											AppConfig.getInstance(getActivity()).setUserPhone(userPhone);
											AppConfig.getInstance(getActivity()).setUserAvatarUrl(userAvatarUrl);
											refreshUserView();
										}
										break;
									case XmlPullParser.END_TAG:
										break;
								}
								eventType = parser.next();
							}
						} catch (Exception e) {
							// parse errors are ignored
						}
					}

					@Override
					public void onFailure(String error) {
						// The callback can arrive after the fragment is detached, when
						// getActivity() returns null and a Toast could not be built.
						if(!isAdded()) {
							return;
						}
						Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
					}


					@Override
					public void onEnd() {
						super.onEnd();
						if(!isAdded()) {
							return;
						}
						AppConfig.getInstance(getActivity()).clearLoginInfo();
						AppConfig.getInstance(getActivity()).setLogin(false);
						refreshUserView();
						getActivity().sendBroadcast(new Intent("com.ralbemex.action_logout"));
					}

				});
	}
	
	private void refreshUserView() {
		// Called from onResume, from the parse callback, and after a fetch ends, so it must return
		// early when the fragment is no longer attached.
		if(!isAdded()) {
			return;
		}
		// When logged in, it shows the stored nickname and loads the stored avatar URL with
		// default_avatar as the fallback image. When logged out, it shows the fixed greeting text
		// and the default avatar.
		if(AppConfig.getInstance(getActivity()).isLogin()) {
			nicknameText.setText(AppConfig.getInstance(getActivity()).getNickName());
			Utility.displayImage2(avatarImage, AppConfig.getInstance(getActivity()).getUserAvatarUrl(), 
					R.drawable.default_avatar,null);
		}else {
			nicknameText.setText("待君登鹿");
			avatarImage.setImageResource(R.drawable.default_avatar);
		}
	}

}
