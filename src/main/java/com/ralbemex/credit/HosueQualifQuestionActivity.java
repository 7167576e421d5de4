/*
 * Runs a house-qualification questionnaire as a chain of question fragments. It starts from the
 * ChoosePathDataBean passed in the "nextInfo" extra. Each answer is appended to the current bean's
 * choose path with a "-" and looked up in HouseQualifPathDao. A bean that is not over opens the
 * next question page, and a final one opens the result activity and closes this one. Every page is
 * put on the fragment back stack, and both the header back button and the back key pop pages until
 * only one is left, then finish.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.database.HouseQualifPathDao;
import com.ralbemex.util.Utility;

public class HosueQualifQuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index of the first page; later page indexes travel through showPage and its listener, not
     * through this field.
     */
    private int pageIndex = 0;

    private FragmentManager fragmentManager;

    private HouseQualifPathDao qualifManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_housequalif_question);
        ((ImageView) findViewById(R.id.header_back)).setImageDrawable(getResources().getDrawable(R.drawable.arrow_back_white));
        findViewById(R.id.header_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText(R.string.house_qualification);
        title.setTextColor(getResources().getColor(R.color.white));
        Intent intent = getIntent();
        // The starting bean is required here, since toString is called on it just below.
        HouseQualifData.ChoosePathDataBean bean = (HouseQualifData.ChoosePathDataBean) intent.getParcelableExtra("nextInfo");
        Utility.ignoreResult("HosueQualifQuestionActivity", "fmactivity->qeactivity==" + bean.toString());
        fragmentManager = getSupportFragmentManager();
        showPage(pageIndex, true, bean);
        // First read inside the answer listener, once a selection arrives.
        qualifManager = HouseQualifPathDao.getInstance(this);
    }

    /**
     * Builds one question page for currentBean and wires its answer to the lookup of the next
     * step, so each page carries its own bean and index.
     */
    private void showPage(final int index, boolean isAdd, final HouseQualifData.ChoosePathDataBean currentBean) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        HouseQuestionFragment fragment = new HouseQuestionFragment();
        fragment.setAnswerListener(new HouseQuestionFragment.AnswerListener() {
            @Override
            public void onAnswer(String selection) {
                // An empty selection is ignored and the page stays as it is.
                if (TextUtils.isEmpty(selection)) {
                    return;
                } else {
                    // The next path is the current path plus "-" plus the selection, so path "A"
                    // with selection "2" looks up "A-2".
                    String choosePath = currentBean.getChoosePath();
                    StringBuilder sb = new StringBuilder();
                    sb.append(choosePath);
                    sb.append("-");
                    sb.append(selection);
                    HouseQualifData.ChoosePathDataBean bean = qualifManager.findByChoosePath(sb.toString());
                    // An unknown path shows a toast and leaves the current page open.
                    if (bean == null) {
                        Toast.makeText(HosueQualifQuestionActivity.this, "请重新进入app", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!bean.isOver()) {
                            int nextIndex = index + 1;
                            showPage(nextIndex, true, bean);
                        } else {
                            Intent intent = new Intent(HosueQualifQuestionActivity.this, HouseQualificationResultyActivity.class);
                            intent.putExtra("data", bean);
                            startActivity(intent);
                            // Finishing after starting the result activity removes the
                            // questionnaire from the back history.
                            finish();
                        }
                    }
                }
            }
        });
        // Both calls in this class pass true, so every page, the first included, goes on the back
        // stack named by its index.
        if (isAdd) {
            transaction.addToBackStack("" + index);
            if (index != 0) {
                // Only pages after the first slide in; the last two animations play when a page is
                // popped.
                transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        }
        Bundle args = new Bundle();
        args.putInt("pageId", index);
        args.putParcelable(HouseQuestionFragment.stepDataKey, currentBean);
        fragment.setArguments(args);
        transaction.replace(R.id.layout_frm, fragment);
        transaction.commit();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_back:
            goBack();
            break;
        }
    }

    /**
     * The first page is also a back-stack entry, so a count of one means only the first page is
     * left, and popping it would leave the container empty.
     */
    private void goBack() {
        Utility.ignoreResult("HosueQualifQuestionActivity", "" + fragmentManager.getBackStackEntryCount());
        // With one back-stack entry or fewer, the activity finishes instead of popping the back stack.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the header button and is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
