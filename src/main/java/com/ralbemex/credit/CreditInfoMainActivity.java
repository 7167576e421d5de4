/*
 * Opens the credit service by showing the entry fragment, and holds the shared types the credit
 * screens use: the finish code sent over EventBus, the callback that fragments report to, and
 * enums for page types, account actions, flow states and report states. PageType codes are passed
 * to fragment constructors, while AccountAction, FlowState and ReportStatus print their numeric
 * codes through toString.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CreditInfoEventData;

/**
 * 征信服务入口类，展示入口fragment
 */
public class CreditInfoMainActivity extends BaseActivity implements OnClickListener{
	/**
	 * Boxed so screens can compare a posted event with equals; each screen that checks it closes
	 * on receipt.
	 */
	public static final Integer FINISH_CODE = 88;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_credit_info_main);
		showEntry();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//征信入口
	private void showEntry(){
		FragmentTransaction f = getSupportFragmentManager().beginTransaction();
		FragmentCIEntry fragment = new FragmentCIEntry(CreditInfoMainActivity.PageType.ENTRY.getCode());
		Bundle bundle = new Bundle();
		bundle.putBoolean("inActivity", true);
		fragment.setArguments(bundle);
		f.replace(R.id.credit_info_main, fragment);
		f.commit();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
		}
	}
	
	//征信页面回调
	public interface CreditInfoCallback{
		/**
		 * Implemented by screens that host credit fragments; the identity screen hides its tip
		 * area on an empty tip, and the login screen drops empty tips.
		 */
		void onEventData(CreditInfoEventData event);
		
		void onTipUpdated(String tip);
	}
	
	//征信流程中的页面类型
	public enum PageType{
		//最初入口
		ENTRY(0),
		//登录或注册
		LOGIN_AND_REGISTER(10),
		//登录
		LOGIN(20),
		//注册第一步
		REGISTER_FIRST(30),
		//注册第二步
		REGISTER_SECOND(40),
		//身份验证页面
		AUTHENTICATION(50),
		//身份验证的验证码页面
		AUTHENTICATION_CODE(51),
		//验证码页面
		AUTHCODE(60),
		//等待页面
		LOADING(70);
		/**
		 * Codes step by ten, with 51 marking the code page that follows the identity page at 50.
		 */
		private int code;
		
		private PageType(int code){
			this.code = code;
		}
		
		public int getCode(){
			return code;
		}
	}
	
	//账户操作：登录、注册、重置密码
	public static enum AccountAction{
		LOGIN(0),
		REGISTER(1),
		RESETPWD(2);
		private int code;
		
		private AccountAction(int code){
			this.code = code;
		}
		
		@Override
		public String toString(){
			return String.valueOf(code);
		}
	}
	
	//征信业务流程状态
	public static enum FlowState{
		/**
		 * Codes run from 1 to 13 in declaration order; toString returns that number as text.
		 */
		LOGIN_NO_REPORT(1),
		LOGIN_HAVE_REPORT(2),
		REGISTER(3),
		GIVEUP(4),
		SHOW_REPORT(5),
		WAITING(6),
		CHANGE_LOGIN(7),
		CHANGE_REGISTER(8),
		AUTOLOGIN_FAILED(9),
		SHOULD_MANUAL_LOGIN(10),
		UPDATE_REPORT(11),
		CHANGE_AUTHENTICATION(12),
		RE_APPLY(13);
		
		private int code;
		
		private FlowState(int code){
			this.code = code;
		}
		
		@Override
		public String toString(){
			return String.valueOf(code);
		}
	}
	
	//报告申请状态
	public static enum ReportStatus{
		/**
		 * Codes rise with progress through applying and updating, from -10 up to 90, and toString
		 * returns them as text.
		 */
		NOT_LOGIN_CLIENT(-10),
		NEVER_LOGIN(0),
		NEVER_APPLY(10),
		APPLYED_TODAY(20),
		APPLYED_2_7_DAY(30),
		APPLYED_OVERDUE(40),
		ACHIEVE_REPORT(50),
		GOING_TO_UPDATE(51),
		UPDATE_TODAY(60),
		UPDATE_2_7_DAY(70),
		UPDATE_OVERDUE(80),
		LONG_BEFOR_REPORT(90);
		
		private int code;
		
		private ReportStatus(int code){
			this.code = code;
		}
		
		@Override
		public String toString(){
			return String.valueOf(code);
		}
	}
	
	//报告更新状态
	public static enum UpdateStatus{
		//已发起报告更新申请
		UPDATE_APPLYED,
		//已出更新报告
		UPDATE_ACHIEVED
	}
}
