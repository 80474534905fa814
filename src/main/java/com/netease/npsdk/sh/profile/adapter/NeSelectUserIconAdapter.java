/*
 * Shows avatar image URLs in an adapter view, loading each one through the shared Universal Image
 * Loader instance. The default avatar drawable stands in when a URL is empty, still loading or
 * failed. selectItem records one position and redraws every row. getView then gives that row a
 * green border and a visible selection image, and every other row a transparent border and a
 * hidden selection image.
 */
package com.netease.npsdk.sh.profile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.netease.npsdk.sh.customview.NeCircleImageView;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Avatar chooser. At most one position, mCurrentPosition, is drawn as selected.
 */
public class NeSelectUserIconAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mList;
    /**
     * -1 matches no position, so no row is highlighted until selectItem is called.
     */
    private int mCurrentPosition=-1;
    public DisplayImageOptions mOptions;
    public NeSelectUserIconAdapter(Context context, List<String> data){
        this.mContext  =  context;
        this.mList = data;

        // The options are built once and reused for every row. RGB_565 stores two bytes per pixel
        // and no alpha, half of ARGB_8888.
        mOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).
                bitmapConfig(Bitmap.Config.RGB_565).
                showImageForEmptyUri(ResourceUtils.getDrawableId(context, "ne_sh_avatar_default")).
                showImageOnLoading(ResourceUtils.getDrawableId(context, "ne_sh_avatar_default")).
                showImageOnFail(ResourceUtils.getDrawableId(context, "ne_sh_avatar_default")).
                build();
    }

    @Override
    public int getCount() {
        return mList!=null? mList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mList!=null?mList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return mList!=null?position:0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(null==convertView){

            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "ne_sh_select_user_icon_item"), parent, false);
            holder = new Holder();
            holder.imIcon = (NeCircleImageView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "user_icon"));
            holder.imSelect = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "user_icon_select"));

            convertView.setTag(holder);

        }else{
            holder = (Holder) convertView.getTag();
        }
        // Both branches set the selection image's visibility and the border colour, because a
        // recycled row keeps whatever styling it last showed.
        if(mList!=null && mList.size()>0) {
            LogHelper.log("url=======>"+mList.get(position));
            ImageLoader.getInstance().displayImage(mList.get(position), holder.imIcon, mOptions);
            if(mCurrentPosition==position) {
                holder.imSelect.setVisibility(View.VISIBLE);
                // 2 dp is converted to pixels for the current screen density.
                holder.imIcon.setBorderWidth(ToolUtils.dip2pixel(mContext, 2));
                holder.imIcon.setBorderOverlay(true);
                holder.imIcon.setBorderColor(Color.parseColor("#85FF00"));
            }else{
                holder.imIcon.setBorderColor(Color.TRANSPARENT);       //设置边框为透明
                holder.imSelect.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    class  Holder{
        private NeCircleImageView imIcon;
        private ImageView imSelect;

    }

    /**
     * Any int is accepted; a position outside the list simply leaves no row highlighted.
     * notifyDataSetChanged redraws all rows, which clears the old highlight.
     */
    public void selectItem(int position) {
        mCurrentPosition = position;
        notifyDataSetChanged();
    }
}
