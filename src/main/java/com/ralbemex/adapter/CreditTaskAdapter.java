/*
 * Shows credit tasks in a RecyclerView; each row has an icon chosen by task type, the task name
 * and its score as "+N". onCreateViewHolder and onBindViewHolder only forward to inflateViewHolder
 * and bindTask. Completed tasks are drawn in read_color, and the others get back the layout's own
 * colors saved when the holder was built. That way recycled rows switch correctly in both
 * directions. Row taps go to the OnTaskClickListener if one is set.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.FragmentCIXyb;
import com.ralbemex.data.CreditTaskData;

import java.util.ArrayList;
import java.util.List;

/**
 * 信用宝任务列表适配器
 * 
 */
public class CreditTaskAdapter extends RecyclerView.Adapter<CreditTaskAdapter.TaskViewHolder> {

	/**
	 * 任务列表
	 */
	private List<CreditTaskData> tasks;
	private Context context;
	private OnTaskClickListener listener;

	public CreditTaskAdapter(Context context) {
		this.context = context;
		tasks = new ArrayList<CreditTaskData>();
	}

	public TaskViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		return new TaskViewHolder(LayoutInflater.from(context).inflate(
				R.layout.credit_task_list_item, parent, false));
	}

	public void bindTask(TaskViewHolder holder, int position) {
		final CreditTaskData task = tasks.get(position);
		holder.nameView.setText(task.gettName());
		holder.nameView.setCompoundDrawablesWithIntrinsicBounds(
				getTaskIcon(task.gettType()), null, null, null);
		// A score of 20 is shown as +20.
		holder.scoresView.setText("+" + task.gettScore());
		if (task.isComplete()) {
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.read_color));
			holder.scoresView.setTextColor(context.getResources().getColor(
					R.color.read_color));
		} else {
			holder.nameView.setTextColor(holder.nameDefaultColors);
			holder.scoresView.setTextColor(holder.scoresDefaultColors);
		}
		// The click closure captures the task bound now. The listener field is read at tap time,
		// so a listener set after binding still receives the tap.
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTaskClick(task);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return tasks == null ? 0 : tasks.size();
	}

	/**
	 * The given list is copied into the adapter's own list, so later changes to the caller's list
	 * are not shown. A null list clears the rows.
	 */
	public void setTasks(List<CreditTaskData> tasks) {
		List<CreditTaskData> src = tasks == null ? new ArrayList<CreditTaskData>()
				: tasks;
		this.tasks.clear();
		this.tasks.addAll(src);
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list, not a copy; direct changes to it need a matching notify call
	 * to keep the view in step.
	 */
	public List<CreditTaskData> getTasks() {
		return tasks;
	}
	
	/**
	 * 移除一条任务
	 * @param position 位置
	 */
	public void removeTask(int position){
		// Removes by index and tells RecyclerView only about that row, so later rows shift up:
		// removing 1 from [a, b, c] leaves c at 1. An out-of-range index throws
		// IndexOutOfBoundsException.
		this.tasks.remove(position);
		this.notifyItemRemoved(position);
	}

	private Drawable getTaskIcon(String type) {
		// A type matching none of the four keys gets ic_zhengx_task, the same icon as ITEM_ZX.
		int id = R.drawable.ic_zhengx_task;
		if (FragmentCIXyb.ITEM_ZX.equals(type)) {
			id = R.drawable.ic_zhengx_task;
		} else if (FragmentCIXyb.ITEM_XYK.equals(type)) {
			id = R.drawable.ic_credit_task;
		} else if (FragmentCIXyb.ITEM_GJJ.equals(type)) {
			id = R.drawable.ic_house_task;
		} else if (FragmentCIXyb.ITEM_SB.equals(type)) {
			id = R.drawable.ic_shebao_task;
		}
		return context.getResources().getDrawable(id);
	}

	/**
	 * 设置任务监听器
	 */
	public void setOnTaskClickListener(OnTaskClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 任务列表项的ViewHolder
	 * 
	 */
	class TaskViewHolder extends RecyclerView.ViewHolder {

		/**
		 * 任务名字
		 */
		TextView nameView;
		/**
		 * 任务分值
		 */
		TextView scoresView;
		/**
		 * 默认文字颜色
		 */
		ColorStateList nameDefaultColors;
		ColorStateList scoresDefaultColors;

		View itemView;

		public TaskViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.name);
			scoresView = (TextView) itemView.findViewById(R.id.scores);
			// Captured once from the freshly inflated layout, before any bind changes them, so
			// bindTask has the original colors to restore.
			nameDefaultColors = nameView.getTextColors();
			scoresDefaultColors = scoresView.getTextColors();
			this.itemView = itemView;
		}

	}

	/**
	 * 任务监听器
	 * 
	 */
	public static interface OnTaskClickListener {
		/**
		 * 任务点击时触发
		 */
		public void onTaskClick(CreditTaskData task);
	}

	@Override
	public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(TaskViewHolder viewHolder, int position) {
		bindTask(viewHolder, position);
	}

}
