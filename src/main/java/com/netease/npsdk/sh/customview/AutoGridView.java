/*
 * Changes only the height spec passed to GridView's own measuring; the width spec and all other
 * GridView behaviour are left as they are.
 */
package com.netease.npsdk.sh.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures to the height of all its rows instead of scrolling, so it can sit
 * inside a ScrollView together with other views.
 */
public class AutoGridView extends GridView {

    public AutoGridView(Context context) {
        super(context);
    }

    public AutoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec holds makes GridView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // A MeasureSpec keeps its mode in the top two bits, so its size can hold at most 30 bits;
        // Integer.MAX_VALUE >> 2 is that maximum.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
