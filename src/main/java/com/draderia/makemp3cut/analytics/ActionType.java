package com.draderia.makemp3cut.analytics;

/**
 * The user actions that ActionLogger reports.
 */
public enum ActionType {
    SEARCH,
    LOAD_CATEGORY,
    RECORD,
    LISTEN,
    DOWNLOAD,
    SHARE,
    SET_NOTIFICATION_DEFAULT,
    SET_RING_DEFAULT
}
