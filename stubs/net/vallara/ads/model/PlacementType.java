package net.vallara.ads.model;

/**
 * Stand-in for the ad framework's placement kinds (only the one its callers name).
 */
public enum PlacementType {
    splash
}
