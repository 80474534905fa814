/*
 * Fills the account-binding list with one row per BindAccountBean and sends taps on unbound rows
 * back to the owning NeBindAccountActivity. getView reuses rows through a Holder kept as the view
 * tag, then hands all per-row drawing to bindView. bindView picks the icon and label from the
 * bean's type, and the right-hand text and click behaviour from its status. setList replaces the
 * data and updateStatus edits one bean in place; both call notifyDataSetChanged so the rows redraw
 * from the current beans. The list is held by reference, so updateStatus changes the caller's own
 * beans.
 */
package com.netease.npsdk.sh.profile.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.sh.profile.NeBindAccountActivity;
import com.netease.npsdk.sh.profile.bean.BindAccountBean;
import com.netease.npsdk.utils.NoDoubleClickListener;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class BindAccountAdapter extends BaseAdapter {
    /**
     * Typed as the concrete activity rather than a plain Context, because the click handlers call
     * its jumpThirdParty and jumpBindBoltrendAccount methods.
     */
    private NeBindAccountActivity mContext;
    private List<BindAccountBean> mList;

    public BindAccountAdapter(NeBindAccountActivity context, List<BindAccountBean> list) {
        this.mContext = context;
        // A null argument is replaced by an empty list, so an adapter built without data shows no
        // rows.
        this.mList = list==null? new ArrayList<BindAccountBean>():list;
    }

    @Override
    public int getCount() {
        return mList!=null? mList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mList!=null? mList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so a row's id changes when setList reorders the data.
        return mList!=null? position:0;
    }

    public void setList(List<BindAccountBean> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row inflates the item layout and caches its four child views in a Holder; a
        // recycled row reads that Holder back from its tag and skips the findViewById lookups.
        if(convertView == null){
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "ne_sh_bind_account_item"), parent, false);
            holder.item = convertView.findViewById(ResourceUtils.getResourceId(mContext, "item"));
            holder.text = (TextView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "text"));
            holder.icon = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "icon"));
            holder.bind = (TextView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "bind"));
            convertView.setTag(holder);
        }else{
            holder =(Holder)convertView.getTag();
        }
        BindAccountBean bean = mList.get(position);
        bindView(bean.getType(), bean.getStatus(), bean.getAccount(), holder.item, holder.text, holder.icon, holder.bind);
        return convertView;
    }

    /**
     * Only the first bean with a matching type is changed, because the loop breaks after one
     * match. If no bean matches, nothing redraws. For example, updateStatus with LOGIN_TYPE_WX and
     * 1 turns an unbound WeChat row into one showing its account.
     */
    public void updateStatus(int type, int status){
        for(BindAccountBean bean:mList){
            if(bean.getType() == type){
                bean.setStatus(status);
                notifyDataSetChanged();
                break;
            }
        }
    }

    private void bindView(final int type, int status, String account, View item, TextView text, ImageView icon, TextView bind){
        // Types outside these four cases leave the icon and label untouched. Phone SMS and one-key
        // share the same phone icon and label.
        switch (type){
            case LoginConst.LOGIN_TYPE_PHONE_SMS: //手机
                icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_password"));
                text.setText(ResourceUtils.getString(mContext, "ne_sh_bind_type_phone"));
                break;
            case LoginConst.LOGIN_TYPE_EMAIL_PSWD://邮箱
                icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_email"));
                text.setText(ResourceUtils.getString(mContext, "ne_sh_bind_type_email"));
                break;
            case LoginConst.LOGIN_TYPE_WX://微信
                icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_wechat"));
                text.setText(ResourceUtils.getString(mContext, "ne_sh_bind_type_wx"));
                break;
            case LoginConst.LOGIN_TYPE_ONEKEY:
                icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_password"));
                text.setText(ResourceUtils.getString(mContext, "ne_sh_bind_type_phone"));
                break;
        }

        // Status 1 shows the account, or empty text when there is none, with no trailing drawable.
        // Any other status shows the ne_sh_bind_state_unbind string with the next-page arrow at
        // the end.
        if(status ==1){
            bind.setText(TextUtils.isEmpty(account)?"":account);
            bind.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }else{
            bind.setText(ResourceUtils.getString(mContext, "ne_sh_bind_state_unbind"));
            bind.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, ResourceUtils.getDrawableId(mContext, "ne_sh_btn_sdk_user_next_page"), 0);
        }

        // The listener is set on every bind, so a recycled row that is now bound loses the
        // listener it had before. Bound rows get null. Unbound Facebook, Google and WeChat rows go
        // to jumpThirdParty; every other type goes to jumpBindBoltrendAccount.
        item.setOnClickListener(status==1? null: new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if(type==LoginConst.LOGIN_TYPE_FACEBOOK || type==LoginConst.LOGIN_TYPE_GOOGLE || type==LoginConst.LOGIN_TYPE_WX){
                    mContext.jumpThirdParty(type);
                }else{
                    mContext.jumpBindBoltrendAccount(type);
                }
            }
        });
    }

    /**
     * Per-row cache of child views, stored as the row view's tag.
     */
    static class Holder{
        View item;
        TextView text;
        ImageView icon;
        TextView bind;
    }
}
