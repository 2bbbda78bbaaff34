package com.mopub.common;

/**
 * Stand-in for MoPub's start-up listener.
 */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
