// Stand-in for com.adjust.sdk.LogLevel (the attribution SDK's log level).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
