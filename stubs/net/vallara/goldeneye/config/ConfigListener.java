package net.vallara.goldeneye.config;

/**
 * Stand-in for the maker's config change listener.
 */
public interface ConfigListener {
    void onConfigChanged();
}
