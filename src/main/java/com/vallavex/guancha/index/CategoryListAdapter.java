/*
 * Binds BaikeGuanchaInfo items into the rows of a ListView. Each row shows a title, a headline
 * badge, a comment count, a description spread over several text views by
 * Utils.dealIndexGuanchaDesc, and a picture loaded through the activity's ImageLoader. Rows are
 * recycled through a ViewHolder kept in the view's tag. Tapping a row, through either its own
 * click listener or onItemClick, opens GuanchaInfoActivity with the item's id. A picture fades in
 * only the first time its URL finishes loading.
 */
package com.vallavex.guancha.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavex.guancha.activity.BaseFragmentActivity;
import com.vallavex.guancha.basic.BasicAdapter;
import com.vallavex.guancha.guancha.GuanchaInfoActivity;
import com.vallavex.guancha.model.BaikeGuanchaInfo;
import com.vallavex.guancha.tools.Utils;
import com.welnetro.guancha.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CategoryListAdapter extends BasicAdapter<BaikeGuanchaInfo> implements
        AdapterView.OnItemClickListener {

    private static final String tag = "GuanchaListAdapter";
    private ListView lv = null;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    DisplayImageOptions options;
    private ImageLoader imageLoader;

    public CategoryListAdapter(Context context, ListView lv) {
        super(context);
        this.lv = lv;

        // One placeholder drawable is used while loading, for an empty URL and when loading fails,
        // and loaded images are cached in memory and on disc.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.pic_category_info)
                .showImageForEmptyUri(R.drawable.pic_category_info)
                .showImageOnFail(R.drawable.pic_category_info).cacheInMemory(true)
                .cacheOnDisc(true).build();
        // The loader comes from the hosting BaseFragmentActivity and is not created here; for any
        // other context the field stays null.
        if (context instanceof BaseFragmentActivity) {
            BaseFragmentActivity bfa = (BaseFragmentActivity) context;
            imageLoader = bfa.getImageLoader();
        }

    }

    @Override
    public View getCurrentView(int position, View convertView, final ViewGroup parent) {
        final Context c = context;
        final BaikeGuanchaInfo current = getItem(position);
        final ViewHolder holder;

        // A new row is inflated and its child views are looked up once. A recycled row reuses the
        // holder stored in its tag, so findViewById is not repeated while scrolling.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.guancha_list_item, null);
            holder.textGuanchaIsToutiao = (TextView) convertView
                    .findViewById(R.id.txt_is_toutiao);
            holder.imageGuanchaPic = (ImageView) convertView
                    .findViewById(R.id.image_guancha_pic);
            holder.textGuanchaTitle = (TextView) convertView
                    .findViewById(R.id.txt_guancha_title);
            holder.textGuanchaDesc = (TextView) convertView
                    .findViewById(R.id.txt_guancha_desc);
            holder.textGuanchaDesc1 = (TextView) convertView
                    .findViewById(R.id.txt_guancha_desc1);
            holder.textGuanchaDesc2 = (TextView) convertView
                    .findViewById(R.id.txt_guancha_desc2);
            holder.textGuanchaDesc3 = (TextView) convertView
                    .findViewById(R.id.txt_guancha_desc3);

            holder.layoutGuanchaDescNew = (RelativeLayout) convertView
                    .findViewById(R.id.layout_new_guancha_desc);

            holder.txtGuanchaCommentCount = (TextView) convertView
                    .findViewById(R.id.txt_guancha_comment_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility because a recycled row may still carry the previous item's
        // badge state.
        if (current.is_toutiao) {
            holder.textGuanchaIsToutiao.setVisibility(View.VISIBLE);
        }
        else {
            holder.textGuanchaIsToutiao.setVisibility(View.GONE);
        }

        // A count of -1 hides the text with INVISIBLE, which keeps its space in the layout; any
        // other count, for example 12, reads 共吐了 12 声.
        if (current.guancha_comment_count == -1) {
            holder.txtGuanchaCommentCount.setVisibility(View.INVISIBLE);
        }
        else {
            holder.txtGuanchaCommentCount.setText("共吐了 "
                    + current.guancha_comment_count + " 声");
            holder.txtGuanchaCommentCount.setVisibility(View.VISIBLE);
        }

        holder.textGuanchaTitle.setText(current.guancha_title);

        // The braces are stripped and written back into the item itself, so a later bind of the
        // same item finds none left to remove.
        current.guancha_desc = current.guancha_desc.replace("{", "");
        current.guancha_desc = current.guancha_desc.replace("}", "");
        Utils.dealIndexGuanchaDesc(current.guancha_desc, holder.textGuanchaDesc,
                holder.textGuanchaDesc1, holder.textGuanchaDesc2, holder.textGuanchaDesc3,
                holder.layoutGuanchaDescNew);

        lv.getFirstVisiblePosition();
        lv.getLastVisiblePosition();

        // Loads the picture with the shared options and the fade-in listener; the stub drawable
        // shows until the load completes.
        imageLoader.displayImage(current.guancha_pic_url, holder.imageGuanchaPic, options,
                animateFirstListener);

        // A new listener is set on every bind and captures this bind's item, so a recycled row
        // opens the item it now shows and not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(c, GuanchaInfoActivity.class);
                i.putExtra("guancha_id", current.guancha_id);
                c.startActivity(i);
            }
        });
        return convertView;
    }

    /**
     * Looks the item up by position and opens the same detail screen, with the same extra, as the
     * row's own click listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(context, GuanchaInfoActivity.class);
        i.putExtra("guancha_id", getItem(position).guancha_id);
        context.startActivity(i);
    }

    /**
     * Holds the child views of one inflated row so that binding does not search the view tree
     * again.
     */
    static class ViewHolder {
        ImageView imageGuanchaPic;
        TextView textGuanchaIsToutiao;
        TextView textGuanchaTitle;
        TextView textGuanchaDesc;
        TextView textGuanchaDesc1;
        TextView textGuanchaDesc2;
        TextView textGuanchaDesc3;
        RelativeLayout layoutGuanchaDescNew;
        TextView txtGuanchaCommentCount;
    }

    /**
     * Fades a picture in over 500 ms the first time its URL completes. The URL list is static, so
     * every adapter shares it and it grows for as long as the class stays loaded; each check walks
     * the whole list.
     */
    @SuppressWarnings("deprecation")
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is skipped and not recorded, so a later successful load of the same
            // URL can still fade in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
