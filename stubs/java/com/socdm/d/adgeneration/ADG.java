// Stand-in for the Ad Generation SDK's ad view: a plain placeholder of the frame's size; start()
// loads it and reports success to the listener on the main looper.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class ADG extends TextView {
    public enum AdFrameSize {
        SP(320, 50), RECT(300, 250), LARGE(320, 100);

        final int width, height;

        AdFrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private String locationId;
    private ADGListener listener;

    public ADG(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(230, 120, 0));
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setAdFrameSize(AdFrameSize size) {
        setMinimumWidth(size.width);
        setMinimumHeight(size.height);
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                setText("Ad Generation " + locationId);
                if (listener != null) listener.onReceiveAd();
            }
        });
    }

    public void stop() {
    }
}
