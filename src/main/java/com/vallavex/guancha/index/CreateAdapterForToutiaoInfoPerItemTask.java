/*
 * Builds a ToutiaoInfoListItemAdapter for a list in doInBackground. onPostExecute then hands it to
 * the optional listener back on the UI thread; with no listener the adapter is dropped.
 */
package com.vallavex.guancha.index;

import android.os.AsyncTask;
import android.widget.ListView;

public class CreateAdapterForToutiaoInfoPerItemTask extends
		AsyncTask<Void, Void, ToutiaoInfoListItemAdapter> {

	/**
	 * Receives the finished adapter, or whatever doInBackground returned, on the UI thread.
	 */
	public interface AdapterCreatedListener {
		public void onComplete(ToutiaoInfoListItemAdapter adapter);
	}

	private final IndexViewPagerActivity index;
	private final AdapterCreatedListener listener;
	private ListView lv;

	public CreateAdapterForToutiaoInfoPerItemTask(
			ListView listviewPara,
			IndexViewPagerActivity indexPara,
			AdapterCreatedListener listenerPara) {

		lv = listviewPara;
		index = indexPara;
		listener = listenerPara;
	}

	@Override
	protected void onPostExecute(ToutiaoInfoListItemAdapter tilia) {
		if (listener != null) {
			listener.onComplete(tilia);
		}
	}

	@Override
	protected ToutiaoInfoListItemAdapter doInBackground(Void... params) {
		return new ToutiaoInfoListItemAdapter(
				index, lv);
	}

}
