/*
 * Hosts FragmentDegreeMain in the degree_main container and defines the LoginAction codes. The
 * fragment is added only on a fresh start, and the activity's click handler does nothing.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ralbemex.chazhengxin.R;

public class DegreeMainActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Each constant carries a fixed numeric code, and toString yields that code as text:
     * LOGIN.toString() returns "3", not "LOGIN".
     */
    public enum LoginAction {
        FORGET_PWD_1(1), FORGET_PWD_2(2), LOGIN(3), REGISTER(4);
        private int code;

        private LoginAction(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return String.valueOf(code);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_degree_main);
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        FragmentDegreeMain fragment1 = new FragmentDegreeMain();
        // replace rather than add, so the container holds only this fragment.
        fragmentTransaction.replace(R.id.degree_main,
                fragment1);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
    }

}
