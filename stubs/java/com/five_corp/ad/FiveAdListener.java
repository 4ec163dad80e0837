// Stand-in for the Five SDK's ad listener and its error codes.
package com.five_corp.ad;

public interface FiveAdListener {
    enum ErrorCode {}

    void onFiveAdLoad(FiveAdInterface ad);
    void onFiveAdError(FiveAdInterface ad, ErrorCode errorCode);
    void onFiveAdClick(FiveAdInterface ad);
    void onFiveAdClose(FiveAdInterface ad);
    void onFiveAdStart(FiveAdInterface ad);
    void onFiveAdPause(FiveAdInterface ad);
    void onFiveAdResume(FiveAdInterface ad);
    void onFiveAdViewThrough(FiveAdInterface ad);
    void onFiveAdReplay(FiveAdInterface ad);
}
