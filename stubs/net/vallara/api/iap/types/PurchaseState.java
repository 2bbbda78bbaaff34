package net.vallara.api.iap.types;

/**
 * Stand-in for the maker's stored verify state of a purchase.
 */
public enum PurchaseState {
    NONE, SHOULD_VERIFY, VERIFIED
}
