// Stand-in for the i-mobile SDK's icon ad: a plain square placeholder of the given size whose
// title is a short label.
package jp.co.imobile.sdkads.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class ImobileIconView extends TextView {
    public ImobileIconView(Context context, String spotId, int iconSize) {
        super(context);
        setBackgroundColor(Color.rgb(220, 40, 40));
        setContentDescription("i-mobile icon " + spotId);
        setMinimumWidth(iconSize);
        setMinimumHeight(iconSize);
    }

    public void setTitleVisible(boolean visible) {
        setText(visible ? "i-mobile" : "");
    }

    public void setTitleColor(String colorHex) {
        setTextColor(Color.parseColor(colorHex));
    }
}
