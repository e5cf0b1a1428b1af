// Stand-in for the Adjust SDK (ad attribution is not rebuilt here): the log levels this SDK sets.
package com.adjust.sdk;

public enum LogLevel {
    WARN, SUPPRESS
}
