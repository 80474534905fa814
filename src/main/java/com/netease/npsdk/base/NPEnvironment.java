/*
 * Holds one process-wide environment, FORMAL until setServerEnv changes it. The field is volatile,
 * so a value set on one thread is seen on others.
 */
package com.netease.npsdk.base;

/**
 * The server environment the SDK talks to. The game picks one before init; NPConst.init builds
 * every URL from it.
 */
public class NPEnvironment {

    public enum ServerEnv {
        FORMAL, QA, QASDK, DEV
    }

    private static final NPEnvironment instance = new NPEnvironment();
    private volatile ServerEnv serverEnv = ServerEnv.FORMAL;

    public static NPEnvironment getInstance() {
        return instance;
    }

    public ServerEnv getServerEnv() {
        return serverEnv;
    }

    public void setServerEnv(ServerEnv env) {
        serverEnv = env;
    }
}
