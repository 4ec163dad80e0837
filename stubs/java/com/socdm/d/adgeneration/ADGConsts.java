// Stand-in for the Ad Generation SDK's constants: the error codes that its listener receives.
package com.socdm.d.adgeneration;

public class ADGConsts {
    public enum ADGErrorCode { NEED_CONNECTION, EXCEED_LIMIT }
}
