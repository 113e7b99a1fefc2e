package cn.selnorex.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stands in for the smartwatch (a BLE device) in Robolectric runs, joined at Android's Bluetooth
 * link: the app's own code stays real Android code (BluetoothLeScanner.startScan, connectGatt,
 * discoverServices, writeCharacteristic, notifications); only this class touches Robolectric's
 * shadows (ShadowBluetoothAdapter.setEnabled, ShadowBluetoothLeScanner.addScanResult,
 * ShadowBluetoothDevice.setGattConnectionInterceptor, ShadowBluetoothGatt.addDiscoverableService /
 * allowCharacteristicNotification / setGattCallback / notifyConnection). The watch side of the
 * protocol (frames 6F cmd 71 len payload 8F in, 6F cmd 80 len payload 8F out) is {@link
 * WatchState}. Callbacks reach the app posted to the main looper, as on a phone: idle it after
 * each step.
 */
public final class WatchStandIn {
  public static final UUID SERVICE = UUID.fromString("00008000-0000-1000-8000-00805f9b34fb");
  public static final UUID WRITE = UUID.fromString("00008001-0000-1000-8000-00805f9b34fb");
  public static final UUID NOTIFY = UUID.fromString("00008002-0000-1000-8000-00805f9b34fb");
  public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

  public final String mac;
  public final String name;
  /** What the watch keeps, and what a run seeds. */
  public final WatchState state = new WatchState();
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
  private final List<Link> links = Collections.synchronizedList(new ArrayList<>());
  private BluetoothAdapter adapter;
  private ScanResult advertisement;
  private boolean log;

  public WatchStandIn(String mac, String name) {
    if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
      throw new IllegalArgumentException("MAC must be upper-case AA:BB:CC:DD:EE:FF: " + mac);
    }
    this.mac = mac;
    this.name = name;
  }

  /** Prints each frame in and out. */
  public WatchStandIn logFrames(boolean on) {
    log = on;
    return this;
  }

  /** Switches Bluetooth on, makes scans report the watch and connectGatt reach it. */
  public WatchStandIn start(Context context) {
    adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    shadowOf(adapter).setEnabled(true);
    BluetoothDevice device = adapter.getRemoteDevice(mac); // one object per MAC in the shadow
    ShadowBluetoothDevice sd = shadowOf(device);
    sd.setName(name);
    sd.setType(BluetoothDevice.DEVICE_TYPE_LE);
    sd.setGattConnectionInterceptor(this::attach);
    advertisement =
        new ScanResult(
            device, ScanRecord.parseFromBytes(advertisingData()), -55, SystemClock.elapsedRealtimeNanos());
    shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advertisement);
    for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
      handler.post(() -> cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement));
    }
    return this;
  }

  /** Every frame the app wrote, in order. */
  public List<byte[]> received() {
    synchronized (received) {
      return new ArrayList<>(received);
    }
  }

  /** The frames the app wrote with this command byte. */
  public List<byte[]> received(int cmd) {
    List<byte[]> out = new ArrayList<>();
    for (byte[] f : received()) if (f.length > 1 && (f[1] & 0xFF) == cmd) out.add(f);
    return out;
  }

  // --- frames the watch sends on its own -----------------------------------------------------

  /** Pushes a frame to every connected app link; returns how many got it. */
  public int push(byte[] frame) {
    int n = 0;
    synchronized (links) {
      for (Link l : links) if (notify(l, frame)) n++;
    }
    return n;
  }

  public int takePhoto() {
    return push(WatchState.frame(0xEF, 0x03, 0x00, 0x00, 0x00));
  }

  public int findPhone() {
    return push(WatchState.frame(0xEF, 0x02, 0x00, 0x00, 0x00));
  }

  /** Hand calibration finished on the watch. */
  public int endRectify() {
    return push(WatchState.frame(0xEF, 0x04, 0x00, 0x00, 0x00));
  }

  /** Music keys: 0 play, 1 pause, 2 previous, 3 next, 4 ask for the song name. */
  public int musicKey(int key) {
    return push(WatchState.frame(0xD0, key));
  }

  /** The heart rate measured now. */
  public int heartRateNow(int bpm) {
    return push(WatchState.frame(WatchState.REAL_TIME_HEART_RATE, bpm));
  }

  /** The watch drops every link. */
  public void disconnectAll() {
    synchronized (links) {
      for (Link l : links) {
        ShadowBluetoothGatt sg = shadowOf(l.gatt);
        handler.post(() -> {
          l.connected = false;
          sg.notifyDisconnection(mac);
        });
      }
    }
  }

  // --- the link --------------------------------------------------------------------------------

  private void attach(BluetoothGatt gatt) {
    ShadowBluetoothGatt sg = shadowOf(gatt);
    BluetoothGattService service =
        new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    BluetoothGattCharacteristic write =
        new BluetoothGattCharacteristic(
            WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    BluetoothGattCharacteristic notify =
        new BluetoothGattCharacteristic(
            NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    notify.addDescriptor(
        new BluetoothGattDescriptor(
            CCC, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
    service.addCharacteristic(write);
    service.addCharacteristic(notify);
    sg.addDiscoverableService(service);
    sg.allowCharacteristicNotification(notify);
    Link link = new Link(gatt, sg.getGattCallback(), notify);
    links.add(link);
    sg.setGattCallback(new Tap(link));
    handler.post(() -> {
      link.connected = true;
      sg.notifyConnection(mac);
    });
  }

  private void onAppWrite(Link link, byte[] frame) {
    received.add(frame);
    if (log) System.out.println("[watch] <- " + hex(frame));
    for (byte[] r : state.answer(frame)) notify(link, r);
  }

  private boolean notify(Link link, byte[] frame) {
    if (!link.connected || !link.notifying) return false;
    byte[] value = frame.clone();
    handler.post(() -> {
      if (shadowOf(link.gatt).isClosed()) return;
      if (log) System.out.println("[watch] -> " + hex(value));
      link.notifyChar.setValue(value);
      link.app.onCharacteristicChanged(link.gatt, link.notifyChar, value.clone());
    });
    return true;
  }

  private byte[] advertisingData() {
    ByteArrayOutputStream ad = new ByteArrayOutputStream();
    ad.write(2);
    ad.write(0x01);
    ad.write(0x06);
    byte[] n = name.getBytes(StandardCharsets.UTF_8);
    ad.write(n.length + 1);
    ad.write(0x09);
    ad.write(n, 0, n.length);
    ByteBuffer u = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
    u.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
    ad.write(17);
    ad.write(0x07);
    ad.write(u.array(), 0, 16);
    return ad.toByteArray();
  }

  public static String hex(byte[] b) {
    StringBuilder s = new StringBuilder();
    for (byte x : b) {
      if (s.length() > 0) s.append(' ');
      s.append(String.format("%02X", x & 0xFF));
    }
    return s.toString();
  }

  private static final class Link {
    final BluetoothGatt gatt;
    final BluetoothGattCallback app;
    final BluetoothGattCharacteristic notifyChar;
    volatile boolean connected;
    volatile boolean notifying;

    Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notifyChar) {
      this.gatt = gatt;
      this.app = app;
      this.notifyChar = notifyChar;
    }
  }

  /** Between the shadow and the app's callback: sees every write, posts every callback. */
  private final class Tap extends BluetoothGattCallback {
    private final Link l;

    Tap(Link l) {
      this.l = l;
    }

    private void later(Runnable r) {
      handler.post(() -> {
        if (!shadowOf(l.gatt).isClosed()) r.run();
      });
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
      l.connected = newState == BluetoothProfile.STATE_CONNECTED;
      if (!l.connected) l.notifying = false;
      later(() -> l.app.onConnectionStateChange(g, status, newState));
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
      later(() -> l.app.onServicesDiscovered(g, status));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
      byte[] v = c.getValue();
      byte[] frame = v == null ? new byte[0] : v.clone();
      boolean toWatch = c.getUuid().equals(WRITE);
      later(() -> {
        l.app.onCharacteristicWrite(g, c, status);
        if (toWatch) onAppWrite(l, frame);
      });
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
      if (CCC.equals(d.getUuid()) && d.getCharacteristic() == l.notifyChar) {
        l.notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      }
      later(() -> l.app.onDescriptorWrite(g, d, status));
    }
  }
}
