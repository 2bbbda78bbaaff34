package net.vallara.api.iap.types;

/**
 * Stand-in for the maker's IAP product kinds that its callers name.
 */
public enum ProductType {
    CONSUMABLE, SUBSCRIPTION
}
