/*
 * Shows a full-screen agreement dialog before login, with links to the user agreement, privacy
 * policy and children's policy, plus agree and cancel buttons. onCreateView inflates the layout
 * and blocks outside touches and the back key, so the only exits are the buttons. initView routes
 * every button and link to onClick. Agree stores the current LoginInfo versions through SPManager,
 * dismisses the dialog and starts login. Cancel reports a login failure and broadcasts an exit
 * request scoped to the middle app id. Each link opens NeUserHelpActivity with one boolean extra
 * naming the document to show.
 */
package com.netease.npsdk.sh.protocol;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.file.SPManager;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.profile.NeUserHelpActivity;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

public class NeUserAgreementSureFragment extends BaseFragment implements View.OnClickListener{
	private Button btnAgree;
	private Button btnCancle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogHelper.log("NeUserProtocolFragment onCreateView");

		View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_user_agreement_sure"), container);
		getDialog().setCanceledOnTouchOutside(false);
		// Returning true for KEYCODE_BACK consumes it, so back cannot close the dialog. Every
		// other key returns false and goes on to normal handling.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					return true;
				}
				return false;
			}
		});

		initView(view);

        return view;
    }
	@Override
	protected boolean isFullscreenDialog() {
		return true;
	}


	private void initView(View view) {
		LogHelper.log("NeUserProtocolFragment initView");

		btnAgree = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree"));
		btnAgree.setOnClickListener(this);

		btnCancle = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_cancle"));
		btnCancle.setOnClickListener(this);

		TextView showProtocol = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "show_protocol"));
		showProtocol.setOnClickListener(this);

		TextView showPrivate = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "show_private"));
		showPrivate.setOnClickListener(this);

		TextView showUnderage = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "show_underage"));
		showUnderage.setOnClickListener(this);

		// Underlines each link label. setFlags replaces the paint's whole flag set rather than
		// adding to it.
		showProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		showPrivate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		showUnderage.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// A link is hidden when its LoginInfo URL is empty, the same emptiness test
		// ProtocolManager uses to decide which documents are listed.
		showProtocol.setVisibility(!TextUtils.isEmpty(LoginInfo.mAgreeMentUrl)?View.VISIBLE:View.GONE);
		showPrivate.setVisibility(!TextUtils.isEmpty(LoginInfo.mPrivacyUrl)?View.VISIBLE:View.GONE);
		showUnderage.setVisibility(!TextUtils.isEmpty(LoginInfo.mUnderAgeUrl)?View.VISIBLE:View.GONE);
	}

	/**
	 * 将用户是否同意隐私协议写入SharedPreferences
	 */
	public void modifyAgreeStatus(String key, long value){
		// Writes to the private preferences file AgreeUserProtocol. apply saves asynchronously, so
		// the call returns before the value reaches storage.
		SharedPreferences cache = getActivity().getSharedPreferences("AgreeUserProtocol", Context.MODE_PRIVATE);
		cache.edit().putLong(key, value).apply();
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name at run time through ResourceUtils, so each branch compares the
		// clicked view's id with a fresh lookup.
		if(v.getId()==ResourceUtils.getResourceId(getActivity(), "btn_agree")){
			// Stores the three current document versions. ProtocolManager.showUserAgreement
			// compares stored versions with LoginInfo to decide whether this dialog is needed
			// again.
			SPManager.addAgreementVersion(getActivity(), LoginInfo.mAgreeMentVersion, LoginInfo.mPrivacyVersion, LoginInfo.mUnderAgeVersion);
			dismissAllowingStateLoss();
			NPUserCenter.instance().startLogin();
		}else if(v.getId()==ResourceUtils.getResourceId(getActivity(), "btn_cancle")){
			// This branch does not dismiss the dialog itself. It resets the login flag, records
			// the account with false, passes cancle_user_protocol to the login listener as the
			// failure reason, and then broadcasts an exit action.
			IUtils.setLoginFlag(false);
			AccountUtil.recordAccount(getActivity(), false);
			NPUserCenter.instance().getLoginListener().loginFail("cancle_user_protocol");
			Intent intentExit = new Intent();
			// The action name carries the middle app id so only receivers registered for that id
			// react. setPackage limits delivery to this app's own package.
			intentExit.setAction("ExitFragment_" + IUtils.getMiddleAppid());
			intentExit.setPackage(getActivity().getPackageName());
			if(getActivity() != null) {
				getActivity().sendBroadcast(intentExit);
			}
		}else if(ResourceUtils.getResourceId(getActivity(), "show_protocol")==v.getId()){
			Intent intent = new Intent(getActivity(), NeUserHelpActivity.class);
			intent.putExtra("protocol",true);
			startActivity(intent);
		}else if(ResourceUtils.getResourceId(getActivity(), "show_private")==v.getId()){
			Intent intent = new Intent(getActivity(), NeUserHelpActivity.class);
			intent.putExtra("private",true);
			startActivity(intent);
		}else if(ResourceUtils.getResourceId(getActivity(), "show_underage")==v.getId()){
			Intent intent = new Intent(getActivity(), NeUserHelpActivity.class);
			intent.putExtra("underage",true);
			startActivity(intent);
		}
	}
}
