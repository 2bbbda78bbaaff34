package com.tapjoy;

/**
 * Stand-in for Tapjoy's purchase or reward request of a shown placement; none is ever shown.
 */
public interface TJActionRequest {
}
