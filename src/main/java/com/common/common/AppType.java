package com.common.common;

/**
 * The kind of app that links the library; AppConfig.appType holds the current one.
 */
public enum AppType {
    C_GAME_APP("game"),
    C_NORMAL_APP("app");

    public final String name;

    AppType(String name) {
        this.name = name;
    }
}
