/*
 * Lists suggested keywords from SearchObject items. On a tap it records the item in the search
 * history through DBManager, opens DocViewActivity for that keyword and logs an analytics event.
 * Rows are recycled through a one-field ViewHolder stored as the view's tag.
 */
package com.vallavex.guancha.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.vallavex.guancha.basic.BasicAdapter;
import com.vallavex.guancha.doc.DocViewActivity;
import com.vallavex.guancha.sqlite.DBManager;
import com.vallavex.guancha.tools.L;
import com.welnetro.guancha.R;
import com.umeng.analytics.MobclickAgent;

public class SearchResultAdapter extends BasicAdapter<SearchObject> implements AdapterView.OnItemClickListener{
	private final static String tag = "SearchResultAdapter";
	
    public SearchResultAdapter(Context context) {
        super(context);
    }

    static class ViewHolder {
        TextView text;
    }

    @Override
    public View getCurrentView(int position, View convertView, ViewGroup parent) {
        SearchObject current = getItem(position);
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.search_result_list_item, null);
            holder.text = (TextView) convertView.findViewById(R.id.tv_search_result_list_item_text);
            convertView.setTag(holder);
        }

        // The holder is read back from the tag for both new and recycled rows.
        holder = (ViewHolder) convertView.getTag();
        holder.text.setText(current.keyword);
     
		return convertView;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		boolean isAddSuccess = DBManager.getInstance(context).insertSearchHistoryDBList(this.getItem(position));  
		// The insert result only decides whether the debug log is written; the document opens
		// either way.
		if(isAddSuccess){ 
		    L.d(tag, "添加历史成功");
		}
	   Intent i = new Intent(context, DocViewActivity.class);
	   i.putExtra("doc_title", getItem(position).keyword);
	   context.startActivity(i);
	   MobclickAgent.onEvent(view.getContext(), "search_ relate");
	}

}
