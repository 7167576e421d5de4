/*
 * Shows a list of choice paths as check boxes, each labelled with its next title and checked when
 * the path reports that it is over. The adapter reads the caller's list directly and holds a
 * listener of an interface that declares no methods.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.HouseQualifData;

import java.util.ArrayList;

public class QualificationAdapter extends BaseAdapter {

    public interface QualificationChoiceListener {

    }

    private Context context;
    private ArrayList<HouseQualifData.ChoosePathDataBean> choosePaths = new ArrayList<>();
    private QualificationChoiceListener listener;

    public QualificationAdapter(Context context, ArrayList<HouseQualifData.ChoosePathDataBean> choosePaths, QualificationChoiceListener listener) {
        this.context = context;
        // Keeps the caller's list itself in place of the empty default, so outside changes to that
        // list appear after the next refresh.
        this.choosePaths = choosePaths;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return choosePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_question_qualification,null);
        }

        CheckBox checkTitle = ViewHolderUtil.findView(view, R.id.check_title);
        // A focusable CheckBox inside a list row takes focus from the row and blocks the list's
        // item clicks; turning focus off leaves clicks to the row.
        checkTitle.setFocusable(false);
        checkTitle.setText(choosePaths.get(position).getNextIitle());
        checkTitle.setChecked(choosePaths.get(position).isOver());

        return view;
    }


}
