// Stand-in for Firebase's ComponentContainer (the Firebase component runtime is not served): the
// container a component factory is given; nothing here reads from it.
package com.google.firebase.components;

public interface ComponentContainer {
}
