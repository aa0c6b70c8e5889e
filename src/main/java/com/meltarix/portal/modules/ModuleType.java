package com.meltarix.portal.modules;

/**
 * The modules the main screen shows as tabs.
 */
public enum ModuleType {
    MAIL,
    ONLINE_STORAGE,
    NEWS_READER
}
