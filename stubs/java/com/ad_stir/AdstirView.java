// Stand-in for the AdStir SDK's banner view: a plain placeholder banner with a label.
package com.ad_stir;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

public class AdstirView extends TextView {
    public AdstirView(Activity activity, String mediaCode, int spot) {
        super(activity);
        setText("AdStir " + mediaCode + " #" + spot);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0, 120, 200));
        setMinimumWidth(320);
        setMinimumHeight(50);
    }
}
