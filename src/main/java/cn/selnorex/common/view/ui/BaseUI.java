package cn.selnorex.common.view.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import cn.selnorex.common.R;
import cn.selnorex.common.utils.AppUtil;
import cn.selnorex.common.utils.DialogUtil;
import cn.selnorex.common.utils.ToastUtil;
import cn.selnorex.common.view.ui.dialog.AppSettingsDialog;
import cn.selnorex.presenter.implement.PBluetooth;
import cn.selnorex.presenter.implement.PBluetoothScan;
import cn.selnorex.presenter.implement.PDB;
import cn.selnorex.presenter.implement.POta;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.presenter.interfaces.PVBluetoothCall;
import cn.selnorex.presenter.interfaces.PVBluetoothCallback;
import cn.selnorex.presenter.interfaces.PVBluetoothScanCall;
import cn.selnorex.presenter.interfaces.PVDBCall;
import cn.selnorex.presenter.interfaces.PVOtaCall;
import cn.selnorex.presenter.interfaces.PVSPCall;
import cn.selnorex.presenter.interfaces.PVServerCall;
import cn.selnorex.presenter.interfaces.PVServerCallback;
import cn.selnorex.server.ServerVal;
import cn.selnorex.server.mode.base.BaseResponse;
import org.greenrobot.eventbus.EventBus;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * One screen of MainActivity. UIManager creates it by its (Context) constructor and puts
 * {@link #getView()} into rl_ui; the view is built by {@link #init()} on first use, and every
 * {@link #onResume()} reloads the data through {@link #initData()}. The title bar calls back
 * goBack/goSave/goSync/goShare/goUpdate/goBatteryUpdate/goDate, the presenters answer through
 * pvBluetoothCallback and pvServerCallback.
 */
public abstract class BaseUI implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private static final int PERMISSION_LOCATION = 34312;
    private static final int PERMISSION_CAMERA = 34315;
    private static final int PERMISSION_STORAGE = 34316;

    private final Context context;
    private final Activity activity;
    private ViewGroup middle;
    private Bundle bundle;
    private boolean eventBus;
    private boolean isForResult;
    private int grantedPermissionType;
    private AppSettingsDialog mAppSettingsDialog;
    private Handler handler;
    private Runnable overTimeRunnable;
    public boolean mIsResume;

    private PVSPCall pvSpCall = PSP.INSTANCE;
    private PVBluetoothCall pvBluetoothCall = PBluetooth.INSTANCE;
    private PVServerCall pvServerCall = PServer.INSTANCE;
    private PVDBCall pvDbCall = PDB.INSTANCE;
    private PVOtaCall pvOtaCall = POta.INSTANCE;
    private PVBluetoothScanCall pvBluetoothScanCall = PBluetoothScan.INSTANCE;

    /** The payload of the last Bluetooth answer, by the type of its first object. */
    public int bluetoothDataInt;
    public boolean bluetoothDataBoolean;
    public int[] bluetoothDataIntArray;
    public long[] bluetoothDataLongArray;
    public String deviceMac;

    private PVBluetoothCallback pvBluetoothCallback = new PVBluetoothCallback() {
        @Override
        public void onSuccess(Object[] objects, int len, int dataType, String mac,
                              PVBluetoothCallback.BluetoothCommandType bluetoothCommandType) {
            deviceMac = mac;
            Object first = objects != null && objects.length > 0 ? objects[0] : null;
            if (first instanceof Integer) {
                bluetoothDataInt = (Integer) first;
            } else if (first instanceof Boolean) {
                bluetoothDataBoolean = (Boolean) first;
            } else if (first instanceof int[]) {
                bluetoothDataIntArray = (int[]) first;
            } else if (first instanceof long[]) {
                bluetoothDataLongArray = (long[]) first;
            }
            onBluetoothSuccess(bluetoothCommandType);
        }

        @Override
        public void onFail(String mac, PVBluetoothCallback.BluetoothCommandType bluetoothCommandType) {
            deviceMac = mac;
            onBluetoothFail(bluetoothCommandType);
        }
    };

    private PVServerCallback pvServerCallback = new PVServerCallback() {
        @Override
        public void onSuccess(PVServerCallback.RequestType requestType) {
            onServerSuccess(requestType, null);
        }

        @Override
        public void onSuccess(BaseResponse baseResponse, PVServerCallback.RequestType requestType) {
            onServerSuccess(requestType, baseResponse);
        }

        @Override
        public void onSuccess(Object o, PVServerCallback.RequestType requestType) {
            onServerSuccess(requestType, o instanceof BaseResponse ? (BaseResponse) o : null);
        }

        @Override
        public void onFail(PVServerCallback.RequestType requestType, int responseCode, String message) {
            onServerFail(requestType, responseCode);
        }

        @Override
        public void onFail(PVServerCallback.RequestType requestType, String message) {
            onServerFail(requestType, -1);
        }
    };

    public BaseUI(Context context) {
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
    }

    /** Builds {@link #middle}. */
    public abstract void init();

    /** The screen id of ID.kt, posted by UIManager when the screen is shown. */
    public abstract String getID();

    /** Fills the screen with data; called on every {@link #onResume()}. */
    public void initData() {
    }

    public View getView() {
        if (middle == null) {
            init();
        }
        return middle;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    public ViewGroup getMiddle() {
        return middle;
    }

    public void setMiddle(ViewGroup middle) {
        this.middle = middle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public PVSPCall getPvSpCall() {
        return pvSpCall;
    }

    public PVBluetoothCall getPvBluetoothCall() {
        return pvBluetoothCall;
    }

    public PVBluetoothCallback getPvBluetoothCallback() {
        return pvBluetoothCallback;
    }

    public PVServerCall getPvServerCall() {
        return pvServerCall;
    }

    public PVServerCallback getPvServerCallback() {
        return pvServerCallback;
    }

    public PVDBCall getPvDbCall() {
        return pvDbCall;
    }

    public PVOtaCall getPvOtaCall() {
        return pvOtaCall;
    }

    public PVBluetoothScanCall getPvBluetoothScanCall() {
        return pvBluetoothScanCall;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean getEventBus() {
        return eventBus;
    }

    /** Registers this screen's @Subscribe methods on EventBus (true) or unregisters them. */
    public void setEventBus(boolean isOpen) {
        eventBus = isOpen;
        EventBus bus = EventBus.getDefault();
        if (isOpen && !bus.isRegistered(this)) {
            bus.register(this);
        } else if (!isOpen && bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }

    public boolean isForResult() {
        return isForResult;
    }

    public void setIsForResult(boolean isForResult) {
        this.isForResult = isForResult;
    }

    public int getGrantedPermissionType() {
        return grantedPermissionType;
    }

    public void setGrantedPermissionType(int grantedPermissionType) {
        this.grantedPermissionType = grantedPermissionType;
    }

    public AppSettingsDialog getMAppSettingsDialog() {
        return mAppSettingsDialog;
    }

    /** Registers this screen as the click listener of each view that is there. */
    public void setOnClickListener(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void showLoadingDialog(Context context, boolean isCancelRequest) {
        DialogUtil.INSTANCE.showLoadingDialog(context, isCancelRequest);
    }

    public void closeDialog() {
        DialogUtil.INSTANCE.closeDialog();
    }

    /** Calls {@link #onOverTime()} after the given seconds unless {@link #stopTimer()} comes first. */
    public void startTimer(int seconds) {
        stopTimer();
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        overTimeRunnable = this::onOverTime;
        handler.postDelayed(overTimeRunnable, seconds * 1000L);
    }

    public void stopTimer() {
        if (handler != null && overTimeRunnable != null) {
            handler.removeCallbacks(overTimeRunnable);
        }
        overTimeRunnable = null;
    }

    /** The timer of {@link #startTimer(int)} ran out: the watch did not answer in time. */
    public void onOverTime() {
        overTimeRunnable = null;
        closeDialog();
    }

    // ---- permissions (EasyPermissions, request codes as AppUtil.showRequestPermission) ----

    public void openPermissionWriteStorage() {
        if (AppUtil.INSTANCE.isOpenPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            grantedWriteStorageDetail();
        } else {
            AppUtil.INSTANCE.showRequestPermission(context, PERMISSION_STORAGE);
        }
    }

    public void openPermissionCamera() {
        if (AppUtil.INSTANCE.isOpenPermission(context, Manifest.permission.CAMERA)) {
            grantedCameraDetail();
        } else {
            AppUtil.INSTANCE.showRequestPermission(context, PERMISSION_CAMERA);
        }
    }

    public void openPermissionLocation() {
        if (AppUtil.INSTANCE.isOpenPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            grantedLocationDetail();
        } else {
            AppUtil.INSTANCE.showRequestPermission(context, PERMISSION_LOCATION);
        }
    }

    public void grantedWriteStorageDetail() {
    }

    public void grantedCameraDetail() {
    }

    public void grantedLocationDetail() {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case PERMISSION_STORAGE:
                grantedWriteStorageDetail();
                break;
            case PERMISSION_CAMERA:
                grantedCameraDetail();
                break;
            case PERMISSION_LOCATION:
                grantedLocationDetail();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        mAppSettingsDialog = AppUtil.INSTANCE.showPermissionDialog(context, requestCode, perms);
    }

    /** MainActivity's permission answer: EasyPermissions calls back onPermissionsGranted/Denied. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // ---- presenter answers ----

    public void onBluetoothSuccess(PVBluetoothCallback.BluetoothCommandType bluetoothCommandType) {
        onBluetoothResult(bluetoothCommandType, true);
    }

    public void onBluetoothFail(PVBluetoothCallback.BluetoothCommandType bluetoothCommandType) {
        closeDialog();
        onBluetoothResult(bluetoothCommandType, false);
    }

    public void onBluetoothResult(PVBluetoothCallback.BluetoothCommandType bluetoothCommandType, boolean isSuccess) {
    }

    public void onBluetoothOff() {
        closeDialog();
    }

    public void onBluetoothDisconnected(boolean isBluetoothOff) {
        closeDialog();
    }

    public void onServerSuccess(PVServerCallback.RequestType requestType, BaseResponse baseResponse) {
        closeDialog();
    }

    /**
     * Closes the loading dialog and tells the user why the request failed: wrong password, unknown
     * account, no network, or the server's code; an expired login leads back to the login screen.
     */
    public void onServerFail(PVServerCallback.RequestType requestType, int errorCode) {
        closeDialog();
        if (activity == null) {
            return;
        }
        switch (errorCode) {
            case ServerVal.CODE_TOKEN_EXPIRED:
                DialogUtil.INSTANCE.showFindMobileDialog(activity);
                break;
            case ServerVal.CODE_WRONG_PASSWORD:
                ToastUtil.INSTANCE.showToast(activity, R.string.s_wrong_password);
                break;
            case ServerVal.CODE_ACCOUNT_UNKNOWN:
                ToastUtil.INSTANCE.showToast(activity, R.string.s_account_unknown);
                break;
            case ServerVal.CODE_NET_ERROR:
                ToastUtil.INSTANCE.showToast(activity, R.string.s_net_unconnect);
                break;
            default:
                ToastUtil.INSTANCE.showToast(activity, context.getString(R.string.s_server_fail, errorCode));
                break;
        }
    }

    // ---- lifecycle, forwarded by UIManager ----

    public void onResume() {
        mIsResume = true;
        initData();
    }

    public void onPause() {
        mIsResume = false;
        stopTimer();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        stopTimer();
        setEventBus(false);
        middle = null;
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStart() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // ---- title bar buttons ----

    /** The back key and the title bar's back button. */
    public void goBack() {
    }

    public void goSave() {
    }

    public void goSync() {
    }

    public void goShare() {
    }

    public void goUpdate() {
    }

    public void goBatteryUpdate() {
    }

    public void goDate(View view) {
    }
}
