package com.netease.npsdk.sh.heartbeat.bean;

/**
 * Answer of the anti-addiction real-name registration (/admin/AntiAddiction/userAuth), filled by
 * AntiAddictionApi.realnameAuth. It carries the same fields as the status query's answer.
 */
public class RealnameResponse extends RealCheckResponse {
}
