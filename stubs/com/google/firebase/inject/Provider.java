// Stand-in for Firebase's inject.Provider (Firebase is not served): hands out a value.
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
