package com.reyun.tracking.utils;

/**
 * Stand-in for the Reyun Tracking SDK's deep link callback (an analytics service).
 */
public interface IDeepLinkListener {
    void onComplete(boolean isSuccess, String dpUrl, String dpPath);
}
