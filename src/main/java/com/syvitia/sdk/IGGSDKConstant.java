package com.syvitia.sdk;

public class IGGSDKConstant {
    /**
     * How the current account logged in; stored by name().
     */
    public enum IGGLoginType
    {
        NONE,
        GUEST,
        GOOGLE_PLAY,
        FACEBOOK
    }
}
