package com.reyun.tracking.sdk;

/**
 * Stand-in for the Reyun Tracking SDK's init parameters (an analytics service): the fields that
 * Tracking.initWithKeyAndChannelId reads.
 */
public class InitParameters {
    public String appKey;
    public String channelId;
    public String assetFileName;
    public String oaidLibraryString;
}
