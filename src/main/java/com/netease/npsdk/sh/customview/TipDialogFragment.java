/*
 * Shows a modal tip dialog whose button texts, message and cancel-button visibility come from a
 * Config object. Taps on its confirm, cancel and close views go to hooks that subclasses can
 * override. onCreateView blocks back-key and outside-touch dismissal, then calls initArguments,
 * onPreInitView and initView in that order. Subclasses must fill the Config in one of the first
 * two hooks for initView to use it. The stored confirm and cancel listeners are left for
 * subclasses to call from those hooks.
 */
package com.netease.npsdk.sh.customview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.npsdk.utils.ResourceUtils;

/**
 * 提示对话框
 */
public class TipDialogFragment extends BaseFragment {

    protected ConfirmListener confirmListener;
    protected CancelListener cancelListener;

    /**
     * Each instance gets its own Config. initView reads it once, so changes made after the view is
     * built do not reach the screen.
     */
    Config config = new Config();


    public interface ConfirmListener {
        void onConfirmClick();
    }

    public interface CancelListener {
        void onCancelClick();
    }

    protected void onPreInitView() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View parent = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_tip_dialog_tip"), container);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true consumes the back key so the dialog stays open; every other key
                // gets default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        getDialog().setCanceledOnTouchOutside(false);
        // Arguments are optional; without them the Config keeps its defaults unless onPreInitView
        // changes it.
        if (getArguments() != null) {
            initArguments(getArguments());
        }
        onPreInitView();
        initView(parent);
        return parent;
    }

    public Config getConfig() {
        return config;
    }

    protected void initView(View view) {
        View close = view.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        TextView tvContent = view.findViewById(ResourceUtils.getResourceId(getActivity(), "content"));
        Button confirm = view.findViewById(ResourceUtils.getResourceId(getActivity(), "confirm"));
        Button cancel = view.findViewById(ResourceUtils.getResourceId(getActivity(), "cancel"));

        // All three views use this fragment as their click listener and are told apart by id.
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        close.setOnClickListener(this);

        // A null or empty text keeps what the layout defines, so a Config only needs the fields it
        // wants to change.
        if (!TextUtils.isEmpty(getConfig().getConfirmText())) {
            confirm.setText(getConfig().getConfirmText());
        }
        if (!TextUtils.isEmpty(getConfig().getCancelText())) {
            cancel.setText(getConfig().getCancelText());
        }
        // Unlike the texts, visibility is always applied. With the default false, the cancel
        // button is set to GONE and takes no space.
        cancel.setVisibility(getConfig().isCancelVisible() ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(getConfig().getTextContent())) {
            tvContent.setText(getConfig().getTextContent());
        }
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Ids are resolved by name on each click and compared in turn; a view that matches none of
        // the three does nothing.
        int id = v.getId();
        if (id == ResourceUtils.getResourceId(getActivity(), "confirm")) {
            onConfirmClick();

        } else if (id == ResourceUtils.getResourceId(getActivity(), "close")) {
            onCloseClick();

        } else if (id == ResourceUtils.getResourceId(getActivity(), "cancel")) {
            onCancelClick();
        }
    }

    /**
     * Runs before onPreInitView and initView, and only when arguments are set. Empty by default.
     */
    protected void initArguments(Bundle arguments) {
    }

    /**
     * Empty by default, as are the cancel and confirm hooks below; subclasses override them to
     * react to each button.
     */
    protected void onCloseClick() {

    }

    protected void onCancelClick() {

    }

    protected void onConfirmClick() {

    }

    /**
     * Returns this so the setters can be chained.
     */
    public TipDialogFragment setOnCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public TipDialogFragment setOnConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    /**
     * Holds display options only. cancelVisible starts false, so the cancel button shows only when
     * a caller turns it on.
     */
    public static class Config {
        /**
         * 确定按钮文案
         */
        String confirmText;
        /**
         * 取消按钮内容
         */
        String cancelText;
        /**
         * 内容
         */
        String textContent;

        /**
         * 是否显示取消按钮
         */
        boolean cancelVisible = false;

        /**
         * 是否显示确定按钮
         */
        boolean confirmVisible = true;

        public String getCancelText() {
            return cancelText;
        }

        public void setCancelText(String cancelText) {
            this.cancelText = cancelText;
        }

        public String getConfirmText() {
            return confirmText;
        }

        public void setConfirmText(String confirmText) {
            this.confirmText = confirmText;
        }

        public boolean isCancelVisible() {
            return cancelVisible;
        }

        public void setCancelVisible(boolean cancelVisible) {
            this.cancelVisible = cancelVisible;
        }

        public String getTextContent() {
            return textContent;
        }

        public void setTextContent(String textContent) {
            this.textContent = textContent;
        }
    }
}
