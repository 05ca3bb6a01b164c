/*
 * Row for one exercise result: inflates result_item and fills it through setResult.
 */
package com.obbelix.courseplay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.res.R;

public class ResultItemView extends RelativeLayout {

    private TextView exerciseNumText;
    private ImageView resultIcon;


    /**
     * Only a code constructor exists, so this view is built in code, not declared in XML.
     */
    public ResultItemView(final Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.result_item, this);
        exerciseNumText = (TextView) root.findViewById(R.id.view_exercise_num);
        resultIcon = (ImageView) root.findViewById(R.id.view_v_or_x);
    }

    /**
     * exerciseNum fills the %d of the label format; isV true shows icon_v and false shows icon_x.
     */
    public void setResult(int exerciseNum, boolean isV) {
        exerciseNumText.setText(String.format("第%d题", exerciseNum));
        if (isV) {
            resultIcon.setImageResource(R.mipmap.icon_v);
        } else {
            resultIcon.setImageResource(R.mipmap.icon_x);
        }
    }

}
