// Stand-in for Firebase's Component (the Firebase component runtime is not served): only the body
// of the fixed-value factory (components/b), which hands back the value it was given.
package com.google.firebase.components;

public final class Component {
    private Component() {
    }

    static Object access$4000(Object value) {
        return value;
    }
}
