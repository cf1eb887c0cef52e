/*
 * Shows the headline feed as rows of groups, where each row holds a List of ListItemModel drawn by
 * a nested HDInnerListView with its own ToutiaoInfoListItemAdapter. Row views are reused through
 * an ItemViewCache tag. The nested adapter is refilled in place when it already has items;
 * otherwise a new one is built asynchronously and wired up when the task completes. The adapter
 * also listens for the nested adapters' play buttons. It keeps at most one current PlayButton and
 * one current item adapter, and reporting a new one resets the previous.
 */
package com.vallavex.guancha.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vallavex.guancha.basic.BasicAdapter;
import com.vallavex.guancha.model.ListItemModel;
import com.vallavex.guancha.record.PlayButton;
import com.vallavex.guancha.view.HDInnerListView;
import com.welnetro.guancha.R;

import java.util.List;

public class ToutiaoInfoListAdapter extends BasicAdapter<List<ListItemModel>> implements ToutiaoInfoListItemAdapter.onCurrentPlayButtonListener {


    private ListView lv;

    public ToutiaoInfoListAdapter(Context con, ListView lv) {
        super(con);
        this.lv = lv;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }


    @Override
    public List<ListItemModel> getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    public View newView(ViewGroup parent, int pos, ItemViewCache cache) {
        View view;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.toutiao_info_list_item, parent, false);


        cache.mLVToutiaoItem = (HDInnerListView) view.findViewById(R.id.listview_toutiao_item);


        return view;
    }

    @Override
    public View getCurrentView(int position, View view, ViewGroup parent) {
        ItemViewCache cache;

        if (view == null) {
            cache = new ItemViewCache();
            view = newView(parent, position, cache);
            view.setTag(cache);
        } else cache = (ItemViewCache) view.getTag();

        dealListItemView(view, position);

        return view;
    }

    /**
     * The context must be an IndexViewPagerActivity. A null group does nothing, and an empty group
     * hides the nested list.
     */
    private void dealListItemView(View view, int positionRow) {
        final ItemViewCache cache = (ItemViewCache) view.getTag();
        final List<ListItemModel> toutiaoPerInfoList = getItem(positionRow);
        final IndexViewPagerActivity ivpa = (IndexViewPagerActivity) context;
        if (toutiaoPerInfoList != null) {

            final ListView lv = cache.mLVToutiaoItem;
            if (lv != null) {

                if (toutiaoPerInfoList != null && !toutiaoPerInfoList.isEmpty()) {

                    ToutiaoInfoListItemAdapter tmpAdapter = (ToutiaoInfoListItemAdapter) lv.getAdapter();
                    // An existing adapter is refilled only when it already has items. An adapter
                    // that is present but empty is replaced, just as when none is set.
                    if (tmpAdapter != null && tmpAdapter.getCount() > 0) {
                        tmpAdapter.clear();
                        tmpAdapter.addSonList(toutiaoPerInfoList);
                        tmpAdapter.notifyDataSetChanged();

                        cache.mLVToutiaoItem.setVisibility(View.VISIBLE);
                    } else {
                        // The new adapter is attached inside the callback, so the nested list has
                        // no new adapter until the task completes. The callback also registers
                        // this adapter as its play-button listener.
                        new CreateAdapterForToutiaoInfoPerItemTask(lv, ivpa, new CreateAdapterForToutiaoInfoPerItemTask.AdapterCreatedListener() {
                            @Override
                            public void onComplete(ToutiaoInfoListItemAdapter tilia) {
                                tilia.setCurrentPlayButtonListener(ToutiaoInfoListAdapter.this);

                                lv.setAdapter(tilia);
                                lv.setOnItemClickListener(tilia);

                                tilia.clear();
                                tilia.addSonList(toutiaoPerInfoList);

                                tilia.notifyDataSetChanged();

                                cache.mLVToutiaoItem.setVisibility(View.VISIBLE);
                            }
                        }).execute();
                    }
                } else {
                    cache.mLVToutiaoItem.setVisibility(View.GONE);
                }
            }
        }
    }

    private PlayButton currentPlayButton;
    private ToutiaoInfoListItemAdapter currentToutiaoInfoListItemAdapter;

    /**
     * Calls resume on the current button and sets the current item adapter's media position to -1;
     * both references are kept.
     */
    public void stopCurrentPlayButton() {
        if (currentPlayButton != null)
            currentPlayButton.resume();
        if (currentToutiaoInfoListItemAdapter != null)
            currentToutiaoInfoListItemAdapter.setCurrentMediaPlayerPosition(-1);
    }

    @Override
    public void getCurrentPlayButton(PlayButton pb) {
        // The previously reported button gets resume before it is replaced.
        if (currentPlayButton != null) currentPlayButton.resume();
        currentPlayButton = pb;
    }

    @Override
    public void getCurrentAdapter(ToutiaoInfoListItemAdapter adapter) {
        // Reporting the same adapter again changes nothing. A different adapter first has the old
        // one's media position set to -1.
        if (currentToutiaoInfoListItemAdapter == null) {
            currentToutiaoInfoListItemAdapter = adapter;
        } else if (currentToutiaoInfoListItemAdapter != adapter) {
            currentToutiaoInfoListItemAdapter.setCurrentMediaPlayerPosition(-1);
            currentToutiaoInfoListItemAdapter = adapter;
        }

    }

    static class ItemViewCache {
        private HDInnerListView mLVToutiaoItem;
    }


}
