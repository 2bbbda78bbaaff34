package net.vallara.api.iap.types;

import net.vallara.api.error.AppError;

/**
 * Stand-in for the maker's IAP result listener of one purchase flow.
 */
public interface PurchaseCallback {
    void onSuccess(AppError error);

    void onFailure(AppError error);

    void onCancel();

    void onConsumed();

    void onConsumeFailed();
}
