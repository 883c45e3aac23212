// Stand-in for Firebase's FirebaseMessagingService (not served here): a Service whose
// onMessageReceived hook a subclass overrides; nothing delivers messages here, a caller (a test)
// calls the hook with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
