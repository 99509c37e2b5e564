package com.rennenia.applib.logic;

/**
 * The apps that the "Other apps" dialog lists; the arrays run in parallel.
 */
public interface AppsForYouConfig {
    String[] getAppsNames();
    String[] getAppsLinks();
    int[] getAppsIconIDs();
    String[] getAppsDescriptions();
}
