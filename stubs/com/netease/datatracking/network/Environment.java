package com.netease.datatracking.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the NetEase data tracking SDK's server setting (an analytics service): it keeps the
 * server environment the events would go to, records each setServerEnv call, and logs a line.
 */
public class Environment {

    public enum ServerEnv {
        FORMAL, QA, QASDK, DEV
    }

    /** The environment of each setServerEnv call, in order. */
    public static final List<ServerEnv> calls = Collections.synchronizedList(new ArrayList<ServerEnv>());

    private static final Environment instance = new Environment();
    private volatile ServerEnv serverEnv = ServerEnv.FORMAL;

    public static Environment getInstance() {
        return instance;
    }

    public void setServerEnv(ServerEnv env) {
        calls.add(env);
        serverEnv = env;
        Log.i("DTSDK", "setServerEnv " + env);
    }

    public ServerEnv getServerEnv() {
        return serverEnv;
    }
}
