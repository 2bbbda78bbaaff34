// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by any registry): a
// service that receives no push messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
