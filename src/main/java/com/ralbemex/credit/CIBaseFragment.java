/*
 * Fragment base that keeps an optional type, the accountStatus read from its arguments, and a
 * CreditInfoCallback observer whose tip it clears on destroy.
 */
package com.ralbemex.credit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;

@SuppressLint("ValidFragment")
public class CIBaseFragment extends Fragment {
	private int fragmentType;
	public String accountStatus = "";
	
	public CIBaseFragment() {
		super();
	}

	public CIBaseFragment(int ft) {
		super();
		fragmentType = ft;
	}

	private CreditInfoMainActivity.CreditInfoCallback observer;
	public void setObserver(CreditInfoMainActivity.CreditInfoCallback o) {
		observer = o;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (null != bundle) {
			// getString returns null when the key is absent, replacing the empty default.
			accountStatus = bundle.getString("accountStatus");
		}
	}

	public CreditInfoMainActivity.CreditInfoCallback getObserver() {
		// A missing observer only logs a stack trace; null is still returned.
		if (null == observer)
		{
			try
			{
				throw new Exception("mObserver must be not null!");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return observer;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != observer) {
			getObserver().onTipUpdated("");
		}
	}
	
	public String getAccountStatus() {
		return accountStatus;
	}
	
}
