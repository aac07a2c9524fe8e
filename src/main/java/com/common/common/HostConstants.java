package com.common.common;

/**
 * The library's backend services, by the business name that tags their requests.
 */
public enum HostConstants {
    ATTRIBUTION("attribution");

    private final String bizName;

    HostConstants(String bizName) {
        this.bizName = bizName;
    }

    public String getBizName() {
        return bizName;
    }
}
