package com.rennenia.applib.logic;

/**
 * What the purchase of the ad-block item needs.
 */
public interface BillingConfig {
    String getPublicKey();
    String getAdBlockSKU();
}
