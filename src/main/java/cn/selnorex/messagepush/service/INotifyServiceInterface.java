/*
 * Binder contract the listener uses to drive the client service: deliver posted and removed
 * notifications, signal that it is connected, and register or unregister its IInterface callback.
 * The codes are 1 posted, 2 removed, 3 connected, 4 register callback and 5 unregister callback. A
 * notification is sent as an int flag: 1 followed by the parcel, or 0 for null. Callbacks travel
 * as strong binders and are rebuilt on the receiving side with IInterface.MyBinder.getInterface.
 * The two serStatusBarData overloads share a name but use different codes, 1 and 4.
 */
package cn.selnorex.messagepush.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public interface INotifyServiceInterface extends android.os.IInterface {
    String TAG = "INotifyServiceInterface";

    /**
     * Delivers a posted notification (code 1); its overload below registers a callback instead.
     */
    void serStatusBarData(StatusBarNotification statusBarNotification) throws RemoteException;

    void removeStatusBar(StatusBarNotification statusBarNotification) throws RemoteException;

    void serviceConnected() throws RemoteException;

    /**
     * Registers the listener's callback binder with the client (code 4).
     */
    void serStatusBarData(cn.selnorex.messagepush.service.IInterface iInterface) throws RemoteException;

    void serviceDisconnected(cn.selnorex.messagepush.service.IInterface iInterface) throws RemoteException;

    abstract class INotifyServiceBinder extends Binder implements INotifyServiceInterface {

        /**
         * Same lookup rule as IInterface.MyBinder.getInterface, but under the
         * INotificationServiceImpl descriptor.
         */
        public static INotifyServiceInterface getInstance(IBinder binder) {
            if (binder == null) {
                return null;
            }
            android.os.IInterface iInterface = binder.queryLocalInterface("cn.selnorex.notification.core.INotificationServiceImpl");
            if (iInterface != null && iInterface instanceof INotifyServiceInterface) {
                return (INotifyServiceInterface) iInterface;
            }
            return new MyINotifyServiceInterface(binder);
        }


        public INotifyServiceBinder() {
            // Attaching under the descriptor lets a client in the same process receive this object
            // from getInstance.
            attachInterface(this, "cn.selnorex.notification.core.INotificationServiceImpl");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("cn.selnorex.notification.core.INotificationServiceImpl");
                    return true;
                }
                case 1: {
                    data.enforceInterface("cn.selnorex.notification.core.INotificationServiceImpl");
                    StatusBarNotification notification;
                    // The leading int says whether a notification follows; 0 means the sender
                    // passed null.
                    if ((data.readInt() != 0)) {
                        notification = StatusBarNotification.CREATOR.createFromParcel(data);
                    } else {
                        notification = null;
                    }
                    serStatusBarData(notification);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("cn.selnorex.notification.core.INotificationServiceImpl");
                    StatusBarNotification notification;
                    if ((data.readInt() != 0)) {
                        notification = StatusBarNotification.CREATOR.createFromParcel(data);
                    } else {
                        notification = null;
                    }
                    removeStatusBar(notification);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("cn.selnorex.notification.core.INotificationServiceImpl");
                    serviceConnected();
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("cn.selnorex.notification.core.INotificationServiceImpl");
                    IInterface callback;
                    // readStrongBinder may return null, and getInterface then passes null on to
                    // the implementation.
                    callback = IInterface.MyBinder.getInterface(data.readStrongBinder());
                    serStatusBarData(callback);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("cn.selnorex.notification.core.INotificationServiceImpl");
                    IInterface callback;
                    callback = IInterface.MyBinder.getInterface(data.readStrongBinder());
                    serviceDisconnected(callback);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes, including ones a newer peer might send, go to the default Binder
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        public IBinder asBinder() {
            return this;
        }

        private static class MyINotifyServiceInterface implements INotifyServiceInterface {
            /**
             * Remote binder of the client service; every method sends one transaction on it.
             */
            private IBinder iBinder;

            MyINotifyServiceInterface(IBinder iBinder) {
                this.iBinder = iBinder;
            }

            public final IBinder asBinder() {
                return iBinder;
            }

            public final void serStatusBarData(StatusBarNotification statusBarNotification) throws RemoteException {
                Log.w(TAG, "serStatusBarData: ");
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.selnorex.notification.core.INotificationServiceImpl");
                    // The flag written first must match the stub's readInt check, or the parcel
                    // contents are misread.
                    if (statusBarNotification != null) {
                        data.writeInt(1);
                        statusBarNotification.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a blocking two-way call; the caller waits for the client's
                    // reply.
                    iBinder.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void removeStatusBar(StatusBarNotification statusBarNotification) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.selnorex.notification.core.INotificationServiceImpl");
                    if (statusBarNotification != null) {
                        data.writeInt(1);
                        statusBarNotification.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Same encoding as the posted path, but code 2 routes it to removeStatusBar on
                    // the stub.
                    iBinder.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void serviceConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.selnorex.notification.core.INotificationServiceImpl");
                    // Carries only the interface token; the stub answers by calling
                    // serviceConnected.
                    iBinder.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void serStatusBarData(IInterface callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.selnorex.notification.core.INotificationServiceImpl");
                    // For a local MyBinder, asBinder returns the stub itself, so the client gets a
                    // binder it can call back on; null is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    iBinder.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void serviceDisconnected(IInterface callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.selnorex.notification.core.INotificationServiceImpl");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The client should receive the same binder it got at registration, which lets
                    // it match the callback to remove.
                    iBinder.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
