// Stand-in for the Five SDK's 320x180 ad view: loadAd() fills a plain placeholder once FiveAd is
// initialized with loading enabled and the format declared; until then the state is ERROR.
package com.five_corp.ad;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class FiveAdW320H180 extends TextView implements FiveAdInterface {
    private final String slotId;
    private FiveAdState state = FiveAdState.NOT_LOADED;

    public FiveAdW320H180(Context context, String slotId) {
        super(context);
        this.slotId = slotId;
        setMinimumWidth(320);
        setMinimumHeight(180);
    }

    public void loadAd() {
        FiveAd five = FiveAd.getSingleton();
        if (five == null || !five.loadingEnabled || !five.config.formats.contains(FiveAdFormat.W320_H180)) {
            state = FiveAdState.ERROR;
            return;
        }
        state = FiveAdState.LOADED;
        setText("Five " + slotId);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(200, 0, 120));
    }

    public FiveAdState getState() {
        return state;
    }

    public String getSlotId() {
        return slotId;
    }
}
