/*
 * Shows a payment-limit dialog that back presses and outside touches cannot dismiss; its message
 * and optional paid-amount row depend on a status code passed through newInstance. onCreateView
 * copies the four arguments into fields, then initView picks a TipsProperties message for the
 * status and, for some statuses, calls showMonthlyCost, the only place allowPay becomes true. The
 * confirm and close buttons both go to onNoDoubleClick, which closes the dialog. It then either
 * sends a pay broadcast limited to this app's package through onAllowPay, or reports payFail to
 * the NPPayCenter listener. The fragment must be built with newInstance so the arguments exist
 * before onCreateView reads them.
 */
package com.netease.npsdk.sh.heartbeat;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.pay.NPPayCenter;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.realname.TipsProperties;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

public class NePayTipsFragment extends BaseFragment {
    private Button btnOk;
    private TextView tvPaidAmount;
    private TextView tvContent;
    private RelativeLayout rlAccount;
    private RelativeLayout imClose;
    /**
     * Reset to false in onCreateView and set true only by showMonthlyCost when the month's
     * remaining allowance covers the current payment; on every other path, a click reports a
     * payment failure.
     */
    private boolean allowPay;
    /**
     * Filled from the argument bundle in onCreateView; the three amounts are read only by
     * showMonthlyCost and setMonthlyCost.
     */
    private int mStatus;
    private double mMonthCanPayAmount;
    private double mPaidAmount;
    private double mCurrentPay;

    /**
     * Stores the values under the same keys onCreateView reads back, so a fragment recreated from
     * its arguments still has them.
     */
    public static NePayTipsFragment newInstance(int status, double currentPay, double paidAmount, double monthCanPayAmount) {
        Bundle args = new Bundle();
        args.putInt("status", status);
        args.putDouble("currentPay", currentPay);
        args.putDouble("paidAmount", paidAmount);
        args.putDouble("monthCanPayAmount", monthCanPayAmount);

        NePayTipsFragment fragment = new NePayTipsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"ne_sh_pay_tips_fragment"), container);

        getDialog().setCanceledOnTouchOutside(false);
        // Returning true for KEYCODE_BACK consumes the key, so back presses never close the
        // dialog; other keys pass through to normal handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // getArguments() is dereferenced without a null check, so this fragment relies on having
        // been created by newInstance.
        mStatus = getArguments().getInt("status");
        mPaidAmount = getArguments().getDouble("paidAmount");
        mMonthCanPayAmount = getArguments().getDouble("monthCanPayAmount");
        mCurrentPay = getArguments().getDouble("currentPay");
        // Set to false each time the view is created, so a new layout starts in the no-pay state
        // until showMonthlyCost decides otherwise.
        allowPay = false;
        getDialog().setCanceledOnTouchOutside(false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        rlAccount = (RelativeLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(),"account"));
        tvPaidAmount = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(),"paidAmount"));
        btnOk = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(),"btn_agree"));
        imClose = (RelativeLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(),"close"));
        btnOk.setOnClickListener(this);
        imClose.setOnClickListener(this);
        tvContent = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(),"content"));

        String content;
        // Each status selects a message key. For the statuses that call showMonthlyCost, that
        // check makes the final choice of the account row's visibility, replacing the value set
        // just before it. Any unlisted status falls back to the same message as 140013, with the
        // row hidden and payment not allowed.
        switch (mStatus) {
            case 140013:
                content = TipsProperties.getProperty("realname_register_alert_limitedpay_eight");
                rlAccount.setVisibility(View.GONE);
                showContent(content);
                break;

            case 140014:
                content = TipsProperties.getProperty("realname_register_alert_limitedpay_sixteen");
                rlAccount.setVisibility(View.GONE);
                showContent(content);
                break;

            case 140015:
                content = TipsProperties.getProperty("realname_register_alert_limitedpay_sixteen");
                rlAccount.setVisibility(View.VISIBLE);
                showContent(content);
                showMonthlyCost();
                break;

            case 140016:
                content = TipsProperties.getProperty("realname_register_alert_limitedpay_eighteen");
                rlAccount.setVisibility(View.GONE);
                showContent(content);
                break;
            case 140017:
                content = TipsProperties.getProperty("realname_register_alert_limitedpay_eighteen");
                rlAccount.setVisibility(View.VISIBLE);
                showContent(content);
                showMonthlyCost();
                break;
            case 2000816:
                content = TipsProperties.getProperty("realname_register_alert_limitedpay_sixteen");
                rlAccount.setVisibility(View.GONE);
                showContent(content);
                showMonthlyCost();
                break;
            case 2001618:
                content = TipsProperties.getProperty("realname_register_alert_limitedpay_eighteen");
                rlAccount.setVisibility(View.GONE);
                showContent(content);
                showMonthlyCost();
                break;
            default:
                content = TipsProperties.getProperty("realname_register_alert_limitedpay_eight");
                rlAccount.setVisibility(View.GONE);
                showContent(content);
                break;
        }
    }

    /**
     * The property text is parsed as HTML so that any markup in it renders as styled text; API 24
     * and later use the overload that takes a mode, and older versions use the single-argument
     * one.
     */
    private void showContent(String content) {
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(content);
        }
        tvContent.setText(spanned);
    }

    public void showMonthlyCost() {
        // Example: monthCanPayAmount 100 and currentPay 128 give -28, so the row shows the paid
        // amount and allowPay stays false. Values of 200 and 50 give 150, so the row is hidden and
        // payment is allowed. A difference of exactly 0 also counts as allowed.
        boolean isPayOver = mMonthCanPayAmount-mCurrentPay < 0;
        if (isPayOver) {
            rlAccount.setVisibility(View.VISIBLE);
            setMonthlyCost();
        } else {
            rlAccount.setVisibility(View.GONE);
            allowPay=true;
        }
    }

    /**
     * Builds the paid-amount text with a currency marker and colors only the number. start is the
     * number's offset: 1 after the leading ¥ for English, and 0 otherwise because 元 follows the
     * number. Example with mPaidAmount 50.0: English gives ¥50.0 with span 1..5, and the Chinese
     * and fallback cases give 50.0元 with span 0..4.
     */
    private void setMonthlyCost() {
        StringBuilder sb = new StringBuilder();
        String zh_CN = "zh_CN";
        boolean isChinese = zh_CN.equalsIgnoreCase(NPConst.LANG);
        int start = isChinese ? 0 : 1;
        String zh_TW = "zh_TW";
        String zh_HK = "zh_HK";
        if (zh_TW.equalsIgnoreCase(NPConst.LANG) || zh_HK.equalsIgnoreCase(NPConst.LANG)) {
            sb.append(mPaidAmount).append("元");
            start = 0;
        } else if (NPConst.LANG.startsWith("en")) {
            sb.append("¥").append(mPaidAmount);
        } else if (isChinese) {
            sb.append(mPaidAmount).append("元");
        } else {
            sb.append(mPaidAmount).append("元");
            start = 0;
        }
        // StringBuilder.append(double) and String.valueOf(double) both format through
        // Double.toString, so this length matches the digits appended above.
        int end = start + String.valueOf(mPaidAmount).length();
        SpannableString spannableString = new SpannableString(sb);
        // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the span's end would also take the
        // highlight color.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#E60012")), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvPaidAmount.setText(spannableString);
    }


    @Override
    public void onNoDoubleClick(View view) {
        // Confirm and close lead to the same outcome: the dialog closes first, then the payment
        // either proceeds or is reported as failed through payFail with code 3 and pay_fail.
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(getActivity(),"btn_agree") ||
                id == ResourceUtils.getResourceId(getActivity(),"close")) {
            close();
            if (allowPay) {
                onAllowPay();
            } else {
                NPPayCenter.instance().getPayListener().payFail(3, "pay_fail");
            }
        }
    }

    private void onAllowPay() {
        // Payment goes ahead only when LoginInfo holds at least one pay type; a null or empty list
        // gives the same failure callback as a disallowed payment.
        if (LoginInfo.mListPayTypes != null && LoginInfo.mListPayTypes.size() > 0) {
            sendReqPayBroadcast();
        } else {
            NPPayCenter.instance().getPayListener().payFail(3, "pay_fail");
        }
    }

    /**
     * The action name comes from IUtils.transName, and setPackage limits delivery to receivers in
     * this app's package. If no activity is attached, nothing is sent and no failure callback
     * fires either.
     */
    private void sendReqPayBroadcast() {
        Intent intent = new Intent();
        intent.setAction(IUtils.transName("doPay"));

        if (getActivity() != null) {
            intent.setPackage(getActivity().getPackageName());
            getActivity().sendBroadcast(intent);
        }
    }


}
