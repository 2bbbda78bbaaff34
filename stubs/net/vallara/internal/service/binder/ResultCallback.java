package net.vallara.internal.service.binder;

import net.vallara.api.error.AppError;

/**
 * Stand-in for the maker's result callback: a result, or null and the error.
 */
public interface ResultCallback<T> {
    void onResult(T result, AppError error);
}
