/*
 * Binds each question to a row with its numbered text and a radio group of options, and writes the
 * chosen option back into the question. Answers are 1-based: each button's tag is its option index
 * plus one, and an answer of zero or less means none chosen. A reused row keeps its buttons and
 * only relabels them when the option count matches; otherwise the group is emptied and rebuilt
 * through addOption. The row views are kept in fields, so addOption adds to whichever group was
 * bound last.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.AuthenticationOptionsData;
import com.ralbemex.data.AuthenticationQuestionData;

import java.util.List;

public class AuthenticationQuestionAdapter extends BaseListAdapter<AuthenticationQuestionData> {

	public interface OnAnswerListener {
		void onAnswered(int questionIndex, int optionIndex);
	}

	private TextView questionView;
	private RadioGroup optionsGroup;
	private OnAnswerListener listener;

	public AuthenticationQuestionAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.question_list_item, parent, false);
		optionsGroup = ViewHolderUtil.findView(convertView, R.id.options_group);
		questionView = ViewHolderUtil.findView(convertView, R.id.question);

		AuthenticationQuestionData question = items.get(position);
		questionView.setText(question.getQuesnum() + "." + question.getValue());

		final List<AuthenticationOptionsData> options = question.getOptions();
		// A question without options shows no buttons, and no listener is attached.
		if (options.isEmpty()) {
			optionsGroup.setOnCheckedChangeListener(null);
			optionsGroup.clearCheck();
			optionsGroup.removeAllViews();
			return convertView;
		}

		// A reused row whose button count differs from the new option count, e.g. 4 buttons for a
		// 3-option question, is emptied here so the else branch below rebuilds it.
		int count = optionsGroup.getChildCount();
		if (count > 0 && count != options.size()) {
			optionsGroup.setOnCheckedChangeListener(null);
			optionsGroup.clearCheck();
			optionsGroup.removeAllViews();
			count = 0;
		}
		if (count > 0) {
			// 重用
			optionsGroup.setOnCheckedChangeListener(null);
			// Buttons are relabelled only when the option count matches. Otherwise the reused
			// buttons were removed above and are rebuilt.
			if (count == options.size()) {
				// 选项是相同的
				for (int i = 0; i < count; i++) {
					RadioButton radioButton = (RadioButton) optionsGroup.getChildAt(i);
					AuthenticationOptionsData option = options.get(i);
					radioButton.setText(option.getValue());
				}
				// 设置答案
				if (question.getAnswer() <= 0) {
					optionsGroup.clearCheck();
				} else {
					// With a stored answer of 2, the button at child index 1 is checked; the
					// listener was removed above, so this check does not report an answer.
					int id = optionsGroup.getChildAt(question.getAnswer() - 1).getId();
					optionsGroup.check(id);
				}
			}
		} else {
			for (int i = 0; i < options.size(); i++) {
				// Each new button gets tag i + 1 and starts checked only when that equals the
				// stored answer, e.g. answer 1 checks the first button.
				addOption(options.get(i).getValue(), i + 1, question.getAnswer() == (i + 1));
			}
		}
		optionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton checkedButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
				// The index is read from the checked button's tag; when nothing is checked it
				// stays -1 and nothing is reported.
				int checkedIndex = -1;
				if (checkedButton != null) {
					Integer index = (Integer) checkedButton.getTag();
					checkedIndex = index;
				}
				if (listener != null && checkedIndex > 0) {
					listener.onAnswered(position, checkedIndex);
					// The answer is stored on the item only when a listener is set, so without one
					// a selection is lost when the row is bound again.
					items.get(position).setAnswer(checkedIndex);
				}
			}
		});
		return convertView;
	}

	/**
	 * Must run after getItemView has bound optionsGroup to the target row, because the button is
	 * added to that field. The position argument becomes the button's tag, which is read back as
	 * the 1-based answer.
	 */
	public void addOption(String optionStr, int position, boolean checked) {
		RadioButton radio = new RadioButton(context);
		radio.setText(optionStr);
		radio.setTextColor(context.getResources().getColorStateList(R.color.radiobutton_selector));
		radio.setTextSize(16);
		radio.setButtonDrawable(context.getResources().getDrawable(R.drawable.radiobutton_selector));
		radio.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		radio.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.credit_info_options_margin));
		radio.setPadding((int) context.getResources().getDimension(R.dimen.credit_info_options_margin), 0, 0, 0);
		radio.setTag(position);
		if (checked)
			radio.setChecked(true);

		// 设置margin
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int leftMargin = (int) context.getResources().getDimension(R.dimen.default_margin);
		int topMargin = (int) context.getResources().getDimension(R.dimen.credit_info_options_margin);
		params.setMargins(leftMargin, topMargin, leftMargin, topMargin);

		// 添加单选按钮
		optionsGroup.addView(radio, params);
	}

	public void setOnAnswerListener(OnAnswerListener listener) {
		this.listener = listener;
	}
}
