/*
 * Binds each hot-search SearchItem to a ranked row and opens the matching document when a row is
 * tapped. getCurrentView inflates a row only when no recycled view is given and caches its three
 * views in a ViewHolder stored as the tag. The rank, badge background and trend icon come from the
 * position and search_trends. SearchIndexActivity creates one instance per ranking list and
 * registers it as both adapter and item-click listener.
 */
package com.vallavex.guancha.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.guancha.basic.BasicAdapter;
import com.vallavex.guancha.doc.DocViewActivity;
import com.vallavex.guancha.model.SearchItem;
import com.welnetro.guancha.R;

public class SearchIndexResultAdapter extends BasicAdapter<SearchItem> implements AdapterView.OnItemClickListener {
	private final static String tag = "SearchIndexResultAdapter";
	
    public SearchIndexResultAdapter(Context context) {
        super(context);
    }

    static class ViewHolder {
    	TextView textSearchIdx;
    	TextView textSearchKeyword;
    	ImageView imageSearchTrends; 
    }

    @Override
    public View getCurrentView(int position, View convertView, ViewGroup parent) {
        SearchItem current = getItem(position);
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.search_index_result_list_item, null);
            holder.textSearchIdx = (TextView) convertView.findViewById(R.id.txt_search_keyword_idx);
            holder.textSearchKeyword = (TextView) convertView.findViewById(R.id.txt_search_keyword);
            holder.imageSearchTrends =(ImageView) convertView.findViewById(R.id.image_search_trends);           
            convertView.setTag(holder);
        }

        // The holder is read back from the tag for both new and recycled rows.
        holder = (ViewHolder) convertView.getTag();
        // Ranks are 1-based, so position 0 shows "1".
        holder.textSearchIdx.setText(String.valueOf(position + 1));
        // Positions 0 to 2 (ranks 1 to 3) get the top-three background. Both branches set a
        // background because a recycled row may carry the other one.
        if(position<=2){
        	holder.textSearchIdx.setBackgroundResource(R.drawable.shape_hotwords_top3);
        }else{
        	holder.textSearchIdx.setBackgroundResource(R.drawable.shape_hotwords_top_other); 
        }
        holder.textSearchKeyword.setText(current.search_keywords);
        // 1 is up, -1 is down and 0 is normal; any other value sets no icon, so a recycled row
        // keeps the one it showed before.
        switch(current.search_trends){
        	case  0:
        		holder.imageSearchTrends.setImageResource(R.drawable.ic_search_top10_normal);
        	break;
        	case -1:
            	holder.imageSearchTrends.setImageResource(R.drawable.ic_search_top10_down);
            break;
        	case 1:
            	holder.imageSearchTrends.setImageResource(R.drawable.ic_search_top10_up);
            break;
        }
        return convertView;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	
		   Intent i = new Intent();
		   i.setClass(context, DocViewActivity.class);
		   // The keyword goes to DocViewActivity under "doc_title", the same key
		   // SearchResultAdapter uses.
		   i.putExtra("doc_title", getItem(position).search_keywords);
		   context.startActivity(i);
	}

}
