// Stand-in for the nend SDK's icon ad: a plain square placeholder whose title is a short label.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class NendIconView extends TextView {
    public NendIconView(Context context, String spotId) {
        super(context);
        setBackgroundColor(Color.rgb(0, 160, 80));
        setContentDescription("nend icon " + spotId);
        setMinimumWidth(57);
        setMinimumHeight(57);
    }

    public void setTitleVisible(boolean visible) {
        setText(visible ? "nend" : "");
    }

    public void setTitleColor(int color) {
        setTextColor(color);
    }
}
