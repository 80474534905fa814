/*
 * Decides whether the agreement dialog must appear, and builds the clickable consent sentence for
 * login screens. showUserAgreement compares the versions stored through SPManager with those in
 * LoginInfo. It asks for the dialog only when a version differs and at least one document URL
 * exists. getAgreeAgreementSpannable builds the sentence from string resources as a list of
 * SpannableBean pieces. It joins their text, then lays a ClickableSpan over each piece with a URL
 * and a colour span over every piece. Each link opens WebActivity through getClickableSpan.
 */
package com.netease.npsdk.sh.protocol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.netease.npsdk.common.web.WebActivity;
import com.netease.npsdk.sh.file.SPManager;
import com.netease.npsdk.sh.login.OneKeyManager;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.SpannableBean;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class ProtocolManager {

	@Deprecated
	public static boolean showUserProtocol(Activity activity) {
		return false;
	}

	/**
	 * 显示隐私协议弹框，包括：用户协议，隐私协议，儿童协议
	 */
	public static boolean showUserAgreement(Activity activity) {
		if(activity==null) return false;
		// Nothing is shown while agreementShowFlagOpen is false, whatever versions are stored.
		if(!LoginInfo.agreementShowFlagOpen()){
			return false;
		}
		long userAgreementVersion = SPManager.getUserAgreement(activity);
		long privacyAgreementVersion = SPManager.getPrivacyAgreement(activity);
		long underAgeAgreementVersion = SPManager.getChildAgreement(activity);

		// All three stored versions must equal the current ones to skip the dialog. A change in
		// any single document brings it back, for example the privacy version moving from 2 to 3
		// while the other two still match.
		if(userAgreementVersion == LoginInfo.mAgreeMentVersion && privacyAgreementVersion==LoginInfo.mPrivacyVersion && underAgeAgreementVersion==LoginInfo.mUnderAgeVersion){
			return false;
		}

		boolean result = false;
		// Even with changed versions, the dialog is requested only if at least one document has a
		// URL to link to.
		if (!TextUtils.isEmpty(LoginInfo.mAgreeMentUrl) || !TextUtils.isEmpty(LoginInfo.mPrivacyUrl) || !TextUtils.isEmpty(LoginInfo.mUnderAgeUrl)) {
			result = true;
		}
		return result;
	}

	public static SpannableString getAgreeAgreementSpannable(Activity activity, boolean contain) {

		String agree = ResourceUtils.getString(activity, "ne_sh_agree_protocol");
		String comma = ResourceUtils.getString(activity, "ne_sh_agreement_comma");
		String and = ResourceUtils.getString(activity, "ne_sh_agreement_and");
		String userAgreement = "";
		String privacyAgreement = "";
		String underageAgreement = "";
		// Counts every document that will appear in the sentence, so the separator choice below
		// can tell whether more follow.
		int totalAgreement = 0;
		if (LoginInfo.agreementShowFlagOpen()) {
			if (!TextUtils.isEmpty(LoginInfo.mAgreeMentUrl)) {
				userAgreement = ResourceUtils.getString(activity, "ne_sh_title_of_user_agreement");
				totalAgreement++;
			}
			if (!TextUtils.isEmpty(LoginInfo.mPrivacyUrl)) {
				privacyAgreement = ResourceUtils.getString(activity, "ne_sh_title_of_privacy_policy");//隐私政策
				totalAgreement++;
			}
			if (!TextUtils.isEmpty(LoginInfo.mUnderAgeUrl)) {
				underageAgreement = ResourceUtils.getString(activity, "ne_sh_title_of_children_privacy_policy");//儿童隐私协议

				totalAgreement++;
			}
		}
		String mobileAgreement = "";
		String mobileAgreementUrl = null;
		// With contain true, the carrier's service agreement is added for the operator type from
		// OneKeyManager. Values 2, 3 and 1 choose the cm, cu and ct string and URL; any other
		// value adds nothing.
		if (contain) {
			int operatorType = OneKeyManager.getInstance().getOperatorType();
			if (operatorType == 2) {//cmcc
				mobileAgreement = ResourceUtils.getString(activity, "ne_sh_cm_service_agreement");
				mobileAgreementUrl = LoginInfo.cmccUrl;
				totalAgreement++;
			} else if (operatorType == 3) {//cucc
				mobileAgreement = ResourceUtils.getString(activity, "ne_sh_cu_service_agreement");
				mobileAgreementUrl = LoginInfo.cuccUrl;
				totalAgreement++;
			} else if (operatorType == 1) {
				mobileAgreement = ResourceUtils.getString(activity, "ne_sh_ct_service_agreement");
				mobileAgreementUrl = LoginInfo.ctccUrl;
				totalAgreement++;
			}
		}

		List<SpannableBean> totalList = new ArrayList<>();
		String total = "";
		// The documents listed so far: the first follows the "agree" prefix.
		int listed = 0;

		// Only the first listed document gets the agree prefix. A later one gets a grey comma if
		// more documents follow it, or the and word if it is the last. With three documents: user
		// gets agree, privacy gets a comma (3 > 2), children gets and (3 > 3 is false).
		if(!TextUtils.isEmpty(userAgreement)){
			totalList.add(new SpannableBean(agree));

			totalList.add(new SpannableBean(userAgreement, LoginInfo.mAgreeMentUrl));
			listed++;
		}
		if(!TextUtils.isEmpty(privacyAgreement)){

			if(listed==0){
				totalList.add(new SpannableBean(agree));
			}else if(totalAgreement>listed+1){//其后还有协议时，使用逗号分隔
				totalList.add(new SpannableBean(comma).setColorString("#999999"));
			}else{//最后一个协议前，使用和字分隔
				totalList.add(new SpannableBean(and));
			}

			totalList.add(new SpannableBean(privacyAgreement, LoginInfo.mPrivacyUrl));
			listed++;
		}

		if(!TextUtils.isEmpty(underageAgreement)){
			if(listed==0){
				totalList.add(new SpannableBean(agree));
			}else if(totalAgreement>listed+1){
				totalList.add(new SpannableBean(comma).setColorString("#999999"));
			}else{
				totalList.add(new SpannableBean(and));
			}

			totalList.add(new SpannableBean(underageAgreement, LoginInfo.mUnderAgeUrl));
			listed++;
		}
		// The carrier piece does not increment listed, because nothing is appended after it.
		if(contain && !TextUtils.isEmpty(mobileAgreement)){
			if(listed==0){
				totalList.add(new SpannableBean(agree));
			}else if(totalAgreement>listed+1){
				totalList.add(new SpannableBean(comma).setColorString("#999999"));
			}else{
				totalList.add(new SpannableBean(and));
			}

			totalList.add(new SpannableBean(mobileAgreement, mobileAgreementUrl));
		}

		if(totalList.size()>0) {

			for (SpannableBean bean : totalList) {
				total += bean.getText();
			}
		}


		// Spans are placed by character offsets. buffer holds the text of the pieces already
		// passed, so each linked piece runs from buffer's length to that length plus its own text.
		// With a 4-character prefix and a 6-character title, the link covers offsets 4 to 10.
		if(totalList.size()>0){
			SpannableString spannableString = new SpannableString(total);
			StringBuffer buffer = new StringBuffer("");
			for(SpannableBean bean:totalList){
				if(!TextUtils.isEmpty(bean.getUrl())) {
					spannableString.setSpan(getClickableSpan(activity, bean.getUrl()), buffer.length(), (buffer + bean.getText()).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				buffer.append(bean.getText());
			}

			// A second pass gives every piece, links included, the foreground colour from its own
			// colour string; comma pieces were set to #999999 above.
			StringBuffer buffer2 = new StringBuffer("");
			for(SpannableBean bean:totalList){
				// Arguments are evaluated left to right, so the start is read before append moves
				// buffer2 to the end of this piece.
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(bean.getColorString())), buffer2.length(), (buffer2.append(bean.getText())).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}

			return spannableString;
		}

		// null means no document and no carrier agreement qualified, so callers get no sentence at
		// all.
		return null;
	}


	public static ClickableSpan getClickableSpan(final Activity activity, final String webUrl) {
		return new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// An empty URL makes the link do nothing. Otherwise WebActivity opens with the URL
				// in the url extra, started for a result with request code 0.
				if(TextUtils.isEmpty(webUrl)) return;
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("url", webUrl);
				activity.startActivityForResult(intent, 0);
			}
		};
	}


}
