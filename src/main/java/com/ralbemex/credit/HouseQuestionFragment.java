/*
 * Shows one multiple-choice question decoded from a step bean in the fragment arguments and
 * reports the chosen option to a listener. onCreate reads the bean and the page number, then
 * parseStepData splits the bean's title string into a question id, a question title and option
 * beans kept in choices. onCreateView binds choices to the list and turns a row tap into a single
 * "over" flag plus selectedIndex. The commit button sends "questionId-selectedIndex" to
 * answerListener, which onClick calls directly, so setAnswerListener is expected before a commit.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.adapter.QualificationAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.InnerListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class HouseQuestionFragment extends Fragment implements View.OnClickListener {
	private HouseQualifData.ChoosePathDataBean stepData;
	private String questionTitle;
	private TextView titleView;
	private InnerListView listView;
	/**
	 * Key under which the caller stores the step bean in the fragment arguments; onCreate reads it
	 * back with getParcelable.
	 */
	public static String stepDataKey="tag_fragment_stepdata";
	private LinkedHashMap<String, String> optionMap;
	private String questionId;
	QualificationAdapter adapter;
	private AnswerListener answerListener;
	/**
	 * -1 means no option chosen yet; onClick uses it to choose between reporting an answer and
	 * showing a toast.
	 */
	private int selectedIndex=-1;
	/**
	 * The same bean objects back the adapter, so their "over" flags decide which row is drawn as
	 * selected.
	 */
	private ArrayList<HouseQualifData.ChoosePathDataBean> choices=new ArrayList<HouseQualifData.ChoosePathDataBean>();
	private int pageId;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The arguments are read without null checks, so they must carry stepDataKey and "pageId".
		Bundle args = getArguments();
		stepData=args.getParcelable(stepDataKey);
		pageId=args.getInt("pageId");
		Utility.ignoreResult("QuestionFragment", "qeactivity->qeactivity--fragment=="+stepData.toString());
		parseStepData(stepData);
	}
	
	/**
	 * Expects "id-title#code-note|code-note". For example "q1-Age#a-Under 30|b-Over 30" gives
	 * questionId "q1", questionTitle "Age" and two choices with codes "a" and "b". Only the text
	 * between the first and second dash becomes the title, and a missing '#' or '-' throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void parseStepData(HouseQualifData.ChoosePathDataBean stepData){
		String titleString=stepData.getNextIitle();
		String[] titles=titleString.split("#");//把问题和答案分开
		String[] questionData=titles[0].split("-");//问题的id和名称
		questionTitle=questionData[1];
		questionId=questionData[0];
		// The pipe is escaped because split takes a regex, where a bare | would match the empty
		// string.
		String[] choiceData = titles[1].split("\\|");//具体的答案
		optionMap=new LinkedHashMap<String, String>();
		for (int i = 0; i < choiceData.length; i++) {
			String[] parts=choiceData[i].split("-");
			HouseQualifData.ChoosePathDataBean choiceData2=new HouseQualifData.ChoosePathDataBean();
			choiceData2.setNextTitle(parts[0]);
			choiceData2.setNote(parts[1]);
			// Every option starts unselected until the user taps a row.
			choiceData2.setOver(false);
			choices.add(choiceData2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_question, null);
		titleView=(TextView)view.findViewById(R.id.tv_question_title);
        view.findViewById(R.id.btn_question_commit).setOnClickListener(this);
		listView=(InnerListView)view.findViewById(R.id.list_question);
		// pageId is zero-based, so page 0 shows as "1.Age".
		titleView.setText((pageId+1)+"."+questionTitle);
		adapter=new QualificationAdapter(getActivity(), choices, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View itemView, int index, long id) {
				// Clearing every flag before setting one keeps at most one row marked;
				// notifyDataSetChanged then redraws the list.
				for (HouseQualifData.ChoosePathDataBean data : choices) {
					data.setOver(false);
				}
				choices.get(index).setOver(true);
				selectedIndex=index;
				adapter.notifyDataSetChanged();
			}
		});
		return view;
	}

    public void setAnswerListener(AnswerListener listener) {
        answerListener = listener;
    }

    interface AnswerListener {
        void onAnswer(String answerId);
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_question_commit:
			// The answer carries the zero-based row position, not the option code, so picking the
			// third option of "q1" sends "q1-2".
			if (selectedIndex!=-1) {
				//qid-index
				String resultString=questionId+"-"+selectedIndex;
				//调用answerListener的onAnswer方法
				answerListener.onAnswer(resultString);
			} else {
				// Committing with nothing selected only shows a hint and sends no answer.
				Toast.makeText(getActivity(), R.string.house_note, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	
}
