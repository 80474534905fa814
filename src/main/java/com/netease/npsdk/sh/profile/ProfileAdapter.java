/*
 * Backs the profile grid with the ordered list of ITEM_ ids built by NeProfileActivity. For each
 * position it inflates or reuses a row holding one TextView. It sets the row's label and
 * start-side icon by resource-name lookup. It forwards taps to an ItemClickListener with that
 * row's id. The listener is read at click time, so setItemClickListener may be called before or
 * after the adapter is attached.
 */
package com.netease.npsdk.sh.profile;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.npsdk.utils.ResourceUtils;

import java.util.List;

public class ProfileAdapter extends BaseAdapter {

    private List<Integer> mList;
    private Activity mContext;
    ItemClickListener itemClickListener;

    public ProfileAdapter(Activity context, List<Integer> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked for a position in that case.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return mList != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // View-holder reuse: a new row is inflated only when no recycled view is offered, and the
        // TextView lookup is cached in the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(
                    ResourceUtils.getLayoutId(mContext, "ne_sh_profile_button"), parent, false);
            holder.button = (TextView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "btn"));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final int type = mList.get(position);
        // An id matching no branch keeps whatever label and icon a recycled row had from its
        // earlier position.
        if (type == NeProfileActivity.ITEM_ACCOUNT_MANAGER) {
            holder.button.setText(ResourceUtils.getString(mContext, "user_profile_account_mannger"));
            // The relative variant places the icon at the start side: left in left-to-right
            // layouts, right in right-to-left ones.
            holder.button.setCompoundDrawablesRelativeWithIntrinsicBounds(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_settings"), 0, 0, 0);
        } else if (type == NeProfileActivity.ITEM_USER_HELP) {
            holder.button.setText(ResourceUtils.getString(mContext, "user_profile_user_help"));
            holder.button.setCompoundDrawablesRelativeWithIntrinsicBounds(ResourceUtils.getDrawableId(mContext, "ne_sh_user_help"), 0, 0, 0);
        } else if (type == NeProfileActivity.ITEM_BIND_ACCOUNT) {
            holder.button.setText(ResourceUtils.getString(mContext, "user_profile_bind_account"));
            holder.button.setCompoundDrawablesRelativeWithIntrinsicBounds(ResourceUtils.getDrawableId(mContext, "ne_sh_change_user_icon_bd"), 0, 0, 0);
        } else if (type == NeProfileActivity.ITEM_TERM_SERVICE) {
            holder.button.setText(ResourceUtils.getString(mContext, "ne_sh_terms_of_service"));
            holder.button.setCompoundDrawablesRelativeWithIntrinsicBounds(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_term_of_service"), 0, 0, 0);
        } else if (type == NeProfileActivity.ITEM_THIRD_PARTY) {
            holder.button.setText(ResourceUtils.getString(mContext, "ne_sh_third_party_list"));
            holder.button.setCompoundDrawablesRelativeWithIntrinsicBounds(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_third_party"), 0, 0, 0);
        } else if (type == NeProfileActivity.ITEM_QIYU_CUSTOMER_SERVICE) {
            holder.button.setText(ResourceUtils.getString(mContext, "ne_sh_contact_the_customer_service"));
            holder.button.setCompoundDrawablesRelativeWithIntrinsicBounds(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_customer_service"), 0, 0, 0);
        } else if (type == NeProfileActivity.ITEM_UNDERAGE_REPORT) {
            holder.button.setText(ResourceUtils.getString(mContext, "ne_sh_underage_game_report"));
            holder.button.setCompoundDrawablesRelativeWithIntrinsicBounds(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_underage_report"), 0, 0, 0);
        }

        // A new listener is set on each bind, replacing the one from the recycled row's earlier
        // position; it captures this row's final type.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(type);
                }
            }
        });

        return convertView;
    }

    static class Holder {
        TextView button;
    }

    interface ItemClickListener {
        void onItemClick(int type);
    }
    //单个item点击事件
    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }
}
