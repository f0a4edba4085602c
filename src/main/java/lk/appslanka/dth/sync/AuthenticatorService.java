/*
 * Builds the Authenticator when the service is created and returns its binder to any client that
 * binds, relying on onCreate running before onBind.
 */
package lk.appslanka.dth.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Lets the system bind to the do-nothing Authenticator.
 */
public class AuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
