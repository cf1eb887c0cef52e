/*
 * Shows a horizontal row of type names and highlights the one last clicked. getView inflates a
 * fresh row on every call and gives the selected position a drawable background and every other
 * row a transparent one. onItemClick stores the position and calls notifyDataSetChanged, so all
 * rows redraw with the new highlight. The context must be an Activity, because getView casts it.
 */
package com.vallavex.guancha.index;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.guancha.view.HDHorizontalListView;
import com.welnetro.guancha.R;

import java.util.List;

public class IndexGalleryGuanchaTypeAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {
	private ViewPager vp;
	/**
	 * Position of the highlighted row; it is 0 until the first click.
	 */
	private int selectIndex=0;
	public IndexGalleryGuanchaTypeAdapter(Context context,
			List<String> appListData,ViewPager vp) {
		super(context, 0, appListData);
		
		this.vp = vp;

	}
	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public String getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity)this.getContext();
		
		String itemName = this.getItem(position);

		// convertView is not reused, so each call inflates a new row.
		View rowView = activity.getLayoutInflater().inflate(R.layout.index_gallery_type_item, null);  
		TextView tv = (TextView)rowView.findViewById(R.id.txt_gallery_type_title);
		if(selectIndex==position)
		tv.setBackgroundResource(R.drawable.layer_gallery_guancha);
		else tv.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
		tv.setText(itemName);
		return rowView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HDHorizontalListView view1 =(HDHorizontalListView)parent;
        Toast.makeText(view.getContext(), "您点击了" + this.getItem(position), Toast.LENGTH_SHORT).show();  
        selectIndex = position;
        super.notifyDataSetChanged();
		
	}


}
