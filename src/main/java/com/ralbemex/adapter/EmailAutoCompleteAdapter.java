/*
 * Suggests full email addresses as the user types by joining the typed name part with each stored
 * domain entry. EmailFilter's performFiltering builds a new match list, and publishResults makes
 * it the list the rows read. Until the first results are published the list is empty.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义邮件自动补全适配器
 */
public class EmailAutoCompleteAdapter extends BaseAdapter implements Filterable {

	TextView emailView;
	Context context;
	private List<String> sourceEmails = new ArrayList<String>();
	private List<String> matchedEmails = new ArrayList<String>();
	private EmailFilter filter;

	public EmailAutoCompleteAdapter(Context context, List<String> emails) {
		this.context = context;
		this.sourceEmails = emails;
	}

	@Override
	public int getCount() {
		return matchedEmails.size();
	}

	@Override
	public Object getItem(int position) {
		return matchedEmails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.textview_email_autocomplete_item, parent, false);
		}

		String email = matchedEmails.get(position);
		emailView = ViewHolderUtil.findView(convertView, R.id.email_txt);
		emailView.setText(email);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new EmailFilter();
		return filter;
	}

	/**
	 * Filtering builds a new match list, and the shown list changes when
	 * publishResults runs.
	 */
	class EmailFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			if (matchedEmails == null)
				matchedEmails = new ArrayList<String>();
			// Empty input returns the current suggestions instead of clearing them.
			if (constraint == null || constraint.length() == 0) {
				results.values = matchedEmails;
				results.count = matchedEmails.size();
				return results;
			}

			List<String> matches = new ArrayList<String>();
			results.values = matches;
			String currentStr = constraint.toString();
			int index = currentStr.indexOf("@");
			// Input starting with "@" returns an empty match list.
			if (index == 0)
				return results;// 第一个字符不能为@

			for (int i = 0; i < sourceEmails.size(); i++) {
				if (index > 0) {// 已输入域名的情况
					String domain = currentStr.substring(index);// 用户输入的@域名
					if (sourceEmails.get(i).indexOf(domain) >= 0) {
						matches.add(currentStr.substring(0, index) + sourceEmails.get(i));
					}
				} else {
					matches.add(currentStr + sourceEmails.get(i));
				}
			}

			results.values = matches;
			results.count = matches.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Null values leave the previous list in place; an empty list reports the data as
			// invalidated, a non-empty one as changed.
			if (results.values != null)
				matchedEmails = (List<String>) results.values;
			if (matchedEmails.size() > 0)
				notifyDataSetChanged();
			else
				notifyDataSetInvalidated();
		}

	}

}
