// Stand-in for the Tenjin attribution SDK: logs the events it is given.
package com.tenjin.android;

import android.content.Context;
import android.util.Log;

public class TenjinSDK {
    private final String apiKey;

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    public static TenjinSDK getInstance(Context context, String apiKey) {
        return new TenjinSDK(apiKey);
    }

    public void eventWithName(String name) {
        Log.i("TenjinSDK", "event " + name + " (key " + apiKey + ")");
    }
}
