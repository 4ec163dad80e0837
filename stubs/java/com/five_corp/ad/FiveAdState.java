// Stand-in for the Five SDK's ad states.
package com.five_corp.ad;

public enum FiveAdState {
    NOT_LOADED, LOADED, ERROR
}
