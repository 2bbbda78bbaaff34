// Stand-in for Firebase's FirebaseApp (Firebase is not served by any registry): initializing does
// nothing, since no Firebase service is reached.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
