/*
 * Listens for posted and removed status-bar notifications and forwards each one over Binder to a
 * companion client service, which it binds to on demand. The handler carries the (re)bind
 * requests. Message 1 calls bindService, and any pending copy is removed before a new one is
 * queued, so a burst of events collapses into one attempt. When the connection comes up,
 * NotifyServiceConnection stores the remote proxy in serviceInterface. It also hands over
 * NotifyBinder, so the client can cancel or list notifications through this listener, links a
 * death recipient, and posts message 2. The event callbacks read serviceInterface; disconnect or
 * binder death clears it, so the next event schedules a rebind.
 */
package cn.selnorex.messagepush.server;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import cn.selnorex.messagepush.service.IInterface;
import cn.selnorex.messagepush.service.INotifyServiceInterface;
import cn.selnorex.messagepush.service.NotificationMonitorClientService;

public class NotificationReceiveService extends NotificationListenerService {

    private static final String TAG = "NotificationMonitorServ";
    /**
     * Created in onCreate and set to null in onDestroy; every user checks for null, so callbacks
     * that arrive after destruction schedule nothing.
     */
    private NotifyHandler notifyHandler;
    /**
     * Remote client proxy; null means not connected. It is set in onServiceConnected and cleared
     * by binderDied or onServiceDisconnected.
     */
    private INotifyServiceInterface serviceInterface;
    private IBinder.DeathRecipient deathRecipient = new NotifyDeathRecipient(this);
    private NotifyBinder notifyBinder = new NotifyBinder(this);
    private ServiceConnection serviceConnection = new NotifyServiceConnection(this);

    /**
     * Starts the client service, then binds to it with BIND_AUTO_CREATE. Any exception is only
     * logged, so a failed bind leaves serviceInterface null and the next notification event
     * schedules another try.
     */
    public static void bindService(NotificationReceiveService service) {
        try {
            Log.d(TAG, "bindService: ");
            Application application = service.getApplication();
            NotificationMonitorClientService.startService(service);
            Intent intent = new Intent(application, NotificationMonitorClientService.class);
            service.bindService(intent, service.serviceConnection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        notifyHandler = new NotifyHandler(this);
        // Only starts the client service; binding waits for onBind, the first notification event
        // or the check-bind action.
        NotificationMonitorClientService.startService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand: ");
        if (intent != null) {
            String action = intent.getAction();
            // A rebind is requested only while not connected and while the handler still exists;
            // removing message 1 first keeps just one attempt queued.
            if (!TextUtils.isEmpty(action) && action.equals("apusapps.action.check.clientServiceBind") && serviceInterface == null && notifyHandler != null) {
                notifyHandler.removeMessages(1);
                notifyHandler.sendEmptyMessage(1);
            }
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind: ");
        Log.i("nlService", "onUnbind... intent = " + intent + ", this = " + this);
        try {
            // Releases the client connection; unbindService throws when the connection was never
            // registered, and that exception is only logged.
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.w(TAG, "onNotificationPosted: " + sbn + ";retryBind=" + true);
        // The field is read once because binderDied can clear it on another thread; the local copy
        // cannot turn null between the check and the call.
        INotifyServiceInterface currentInterface = serviceInterface;
        if (currentInterface != null) {
            try {
                // A RemoteException only gets logged, so this notification is dropped rather than
                // retried.
                currentInterface.serStatusBarData(sbn);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (notifyHandler != null) {
            // While not connected, the event itself is lost and only a bind is scheduled 500 ms
            // later. Removing the pending message restarts the delay: events at 0 ms and 300 ms
            // give a single bind at 800 ms.
            notifyHandler.removeMessages(1);
            notifyHandler.sendEmptyMessageDelayed(1, 500L);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.d(TAG, "onNotificationRemoved: ");
        Log.w("nlService", "onNotificationRemoved... NOTIFICATION = " + sbn + ";retryBind=" + true);
        INotifyServiceInterface currentInterface = serviceInterface;
        if (currentInterface != null) {
            try {
                // Same delivery rule as for posted notifications: a failed call drops the removal
                // event.
                currentInterface.removeStatusBar(sbn);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (notifyHandler != null) {
            notifyHandler.removeMessages(1);
            notifyHandler.sendEmptyMessageDelayed(1, 500L);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("nlService", "onBind... intent = " + intent);
        if (notifyHandler != null) {
            // The system binding this listener triggers an immediate bind to the client service.
            notifyHandler.removeMessages(1);
            notifyHandler.sendEmptyMessage(1);
        }
        // The superclass binder is what the system uses to deliver notification callbacks, so it
        // must be returned unchanged.
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        if (notifyHandler != null) {
            // Drops queued bind and connected messages. Cutting the handler's back reference makes
            // any message already being dispatched do nothing.
            notifyHandler.removeCallbacksAndMessages(null);
            notifyHandler.service = null;
            notifyHandler = null;
        }
    }

    // Message 1 (re)binds the client service, message 2 tells it the listener is connected.
    private static class NotifyHandler extends Handler {
        /**
         * Held as a plain field of a static class so onDestroy can cut the reference explicitly.
         */
        private NotificationReceiveService service;

        private NotifyHandler(NotificationReceiveService service) {
            this.service = service;
        }

        @Override
        public final void handleMessage(Message msg) {
            // Messages handled after onDestroy find service null and are ignored.
            if (service != null) {
                int what = msg.what;
                switch (what) {
                    case 1: {
                        NotificationReceiveService.bindService(service);
                        break;
                    }
                    case 2: {
                        try {
                            // The connection can be cleared between posting message 2 and handling
                            // it, so it is checked again here.
                            if (service.serviceInterface != null) {
                                service.serviceInterface.serviceConnected();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
    }


    /**
     * Callback binder given to the client service; each call runs on this listener. Exceptions are
     * swallowed, so the remote caller sees a normal return.
     */
    private static class NotifyBinder extends IInterface.MyBinder {
        private NotificationListenerService service;

        private NotifyBinder(NotificationListenerService service) {
            this.service = service;
        }

        @Override
        public final void cancelNotify(String pkg, String tag, int id) {
            try {
                service.cancelNotification(pkg, tag, id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void cancelNotify() {
            try {
                NotificationListenerService service = this.service;
                service.cancelAllNotifications();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final StatusBarNotification[] getStatusArray() {
            // Stays null if the lookup throws, and MyBinder.onTransact then writes a null array
            // back to the caller.
            StatusBarNotification[] result = null;
            try {
                NotificationListenerService service = this.service;
                result = service.getActiveNotifications();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Runs on a Binder thread when the client service's process dies.
     */
    private class NotifyDeathRecipient implements IBinder.DeathRecipient {
        final NotificationReceiveService notifyService;

        private NotifyDeathRecipient(NotificationReceiveService notifyService) {
            Log.d(TAG, "NotifyDeathRecipient: ");
            this.notifyService = notifyService;
        }

        @Override
        public final void binderDied() {
            Log.d(TAG, "binderDied: ");
            // Only clears the proxy; the next notification event sees null and schedules a rebind.
            notifyService.serviceInterface = null;
        }
    }

    class NotifyServiceConnection implements ServiceConnection {
        final NotificationReceiveService service;

        NotifyServiceConnection(NotificationReceiveService service) {
            this.service = service;
        }

        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            Log.w(TAG, "onServiceConnected... className = " + className);
            // getInstance returns the local object when the client lives in this process,
            // otherwise a proxy over the binder.
            service.serviceInterface = INotifyServiceInterface.INotifyServiceBinder.getInstance(binder);
            try {
                // Registers notifyBinder through the overload that sends transaction 4, then
                // watches the binder for death. A RemoteException from the registration skips
                // linkToDeath, but serviceInterface stays set.
                service.serviceInterface.serStatusBarData(service.notifyBinder);
                binder.linkToDeath(service.deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (service.notifyHandler != null) {
                // The connected signal goes through the handler, so it is sent from the main
                // thread after registration; a pending duplicate is removed first.
                service.notifyHandler.removeMessages(2);
                service.notifyHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            Log.w(TAG, "onServiceDisconnected... className = " + className);
            if (service.serviceInterface != null) {
                try {
                    // Tells the client to forget this callback before the proxy is dropped; if the
                    // remote side is already gone the call throws, and that is only logged.
                    service.serviceInterface.serviceDisconnected(service.notifyBinder);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                service.serviceInterface = null;
            }
        }
    }
}
