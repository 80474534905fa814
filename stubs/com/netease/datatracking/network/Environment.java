package com.netease.datatracking.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the data tracking SDK's server setting (an analytics service): it records the
 * server environment of each setServerEnv call and logs a line.
 */
public class Environment {

    public enum ServerEnv {
        FORMAL
    }

    /** The environment of each setServerEnv call, in order. */
    public static final List<ServerEnv> calls = Collections.synchronizedList(new ArrayList<ServerEnv>());

    private static final Environment instance = new Environment();

    public static Environment getInstance() {
        return instance;
    }

    public void setServerEnv(ServerEnv env) {
        calls.add(env);
        Log.i("DTSDK", "setServerEnv " + env);
    }
}
