// Stand-in for com.mopub.nativeads.NativeErrorCode (ad SDK: why an ad request failed).
package com.mopub.nativeads;

public enum NativeErrorCode {
    NATIVE_RENDERER_CONFIGURATION_ERROR
}
