/*
 * Runs the phone side of the watch link. Each MAC gets a BluetoothVar in vars; connect opens GATT,
 * and the callbacks then discover the service and switch on notifications before isDiscovered lets
 * commands through. send and sendCustomLeaf queue Commands, and next moves one at a time into
 * current. write puts it on the air and arms a timeout, and finish or failOrRetry settle it before
 * next moves on. Every GATT callback hands its work to the main-thread handler. A lost link fails
 * all waiting commands with null and, while isAutoReconnect holds, reconnects after a delay.
 */
package cn.selnorex.bluetooth.implement

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import cn.selnorex.bluetooth.BluetoothAppContext
import cn.selnorex.bluetooth.BluetoothMessage
import cn.selnorex.bluetooth.BluetoothVar
import cn.selnorex.bluetooth.util.LogUtil
import cn.selnorex.bluetooth.util.ParseUtil
import org.greenrobot.eventbus.EventBus
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The BLE link to the watches: connects by MAC through Android's GATT API, switches on the
 * notify characteristic 0x8002, writes frames to 0x8001 one at a time from a queue per watch and
 * matches each answer (same command byte, direction 0x80) to the command waiting for it. Frames
 * the watch sends on its own go to ListenDeviceData.
 *
 * Frame: 6F, command, 71 (to the watch) or 80 (from it), payload length (2 bytes little-endian),
 * payload, 8F.
 */
object MBluetooth {
    private const val TAG = "MBluetooth"
    /**
     * The service and both characteristics are 16-bit ids (0x8000, 0x8001, 0x8002) placed on the
     * Bluetooth base UUID.
     */
    @JvmField val SERVICE_UUID: UUID = UUID.fromString("00008000-0000-1000-8000-00805f9b34fb")
    @JvmField val WRITE_UUID: UUID = UUID.fromString("00008001-0000-1000-8000-00805f9b34fb")
    @JvmField val NOTIFY_UUID: UUID = UUID.fromString("00008002-0000-1000-8000-00805f9b34fb")
    /**
     * The standard Client Characteristic Configuration descriptor; writing the enable-notification
     * value to it on 0x8002 is what makes the watch push frames.
     */
    @JvmField val CCC_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    const val HEAD = 0x6F
    const val TO_WATCH = 0x71
    const val FROM_WATCH = 0x80
    const val TAIL = 0x8F
    /**
     * How long write waits after a write is accepted, for an answer or a write callback, before
     * failOrRetry runs.
     */
    const val TIMEOUT_MS = 3000L
    /**
     * Delay between a dropped link and the next connect attempt.
     */
    private const val RECONNECT_MS = 5000L

    /** One frame to write; with answer set it waits for the watch's answer to the same command. */
    class Command(val frame: ByteArray, val answer: Boolean, var retry: Int, val callback: ((ByteArray?) -> Unit)?) {
        /**
         * The command byte read back from the frame as 0..255, so a byte 0x9A (-102 signed) gives
         * 154; it expects a frame of at least two bytes.
         */
        val cmd: Int get() = frame[1].toInt() and 0xFF
    }

    /**
     * Keyed by MAC. disconnect and lost only reset an entry's fields, so an entry and its
     * isAutoReconnect flag outlive the link.
     */
    private val vars = ConcurrentHashMap<String, BluetoothVar>()
    /**
     * Every GATT callback below posts its work here, so link state changes and command callbacks
     * run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun frame(cmd: Int, payload: ByteArray = ByteArray(0)): ByteArray {
        // Six fixed bytes around the payload: head, command, direction, two length bytes and tail;
        // a 3-byte payload gives a 9-byte frame with the tail at index 8.
        val f = ByteArray(payload.size + 6)
        f[0] = HEAD.toByte()
        f[1] = cmd.toByte()
        f[2] = TO_WATCH.toByte()
        // The two length bytes hold the payload size, so an empty payload makes 6F cmd 71 00 00
        // 8F.
        System.arraycopy(ParseUtil.intToByteArray(payload.size, 2), 0, f, 3, 2)
        System.arraycopy(payload, 0, f, 5, payload.size)
        f[f.size - 1] = TAIL.toByte()
        return f
    }

    /** The payload of a frame, or null when the frame is not well formed. */
    @JvmStatic
    fun payload(frame: ByteArray?): ByteArray? {
        // Anything shorter than the six fixed bytes, or not framed by 6F and 8F, is rejected
        // before the length is read.
        if (frame == null || frame.size < 6 || frame[0] != HEAD.toByte() || frame[frame.size - 1] != TAIL.toByte()) return null
        val len = ParseUtil.bytesToLong(frame, 3, 4).toInt()
        // The declared length must match the real one exactly: a 9-byte frame is only accepted
        // when it says 3, so a truncated or padded frame gives null.
        if (len != frame.size - 6) return null
        return frame.copyOfRange(5, 5 + len)
    }

    /**
     * Null when BluetoothAppContext has not been initialised, which makes connect return false.
     */
    private fun adapter(): BluetoothAdapter? =
        (BluetoothAppContext.context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter

    fun getBluetoothVar(mac: String?): BluetoothVar? = if (mac == null) null else vars[mac]

    /**
     * Uses isDiscovered rather than isConnected, so a watch counts as connected only after
     * notifications are on and commands are accepted.
     */
    fun isConnect(mac: String?): Boolean = getBluetoothVar(mac)?.isDiscovered == true

    fun connectedMacs(): List<String> = vars.values.filter { it.isDiscovered }.map { it.mac }

    /** Opens the GATT link; false when Bluetooth is off or the MAC is not valid. */
    fun connect(mac: String?): Boolean {
        val adapter = adapter()
        // checkBluetoothAddress rejects anything that is not upper-case colon-separated hex, so a
        // lower-case MAC is refused here.
        if (mac == null || adapter == null || !adapter.isEnabled || !BluetoothAdapter.checkBluetoothAddress(mac)) return false
        val v = vars.getOrPut(mac) { BluetoothVar(mac) }
        // A link that is already open or still opening is kept as it is; true then does not mean
        // the watch is ready.
        if (v.gatt != null) return true
        LogUtil.i(TAG, "connect $mac")
        // connect turns reconnecting back on, so a setAutoReconnect(mac, false) made before
        // connect is overwritten.
        v.isAutoReconnect = true
        // autoConnect false makes Android try once directly; retries after a drop come from the
        // delayed connect in onConnectionStateChange.
        v.gatt = adapter.getRemoteDevice(mac).connectGatt(BluetoothAppContext.context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        // True only means the attempt started; readiness is announced by ACTION_GATT_DISCOVERED.
        return v.gatt != null
    }

    fun setAutoReconnect(mac: String?, auto: Boolean) {
        // Creates the entry if needed, so the flag can be set for a watch never connected.
        if (mac != null) vars.getOrPut(mac) { BluetoothVar(mac) }.isAutoReconnect = auto
    }

    /** Closes the link on purpose: no reconnect follows. */
    fun disconnect(mac: String?) {
        val v = getBluetoothVar(mac) ?: return
        v.isAutoReconnect = false
        // Kept aside because lost clears v.gatt. With v.gatt gone, a late callback for this gatt
        // fails the identity check and posts no event or reconnect.
        val gatt = v.gatt
        lost(v)
        gatt?.disconnect()
        gatt?.close()
    }

    fun disconnectAll() {
        // Copies the keys first so iteration does not run over the live map.
        for (mac in vars.keys.toList()) disconnect(mac)
    }

    /** Drops the commands still waiting for mac (all watches when mac is null), failing them. */
    fun clearCommand(mac: String?) {
        // A null mac matches every entry.
        for (v in vars.values) {
            if (mac != null && v.mac != mac) continue
            val pending = ArrayList(v.queue)
            v.queue.clear()
            // The command being sent is failed first, then the waiting ones in queue order.
            v.current?.let { pending.add(0, it) }
            v.current = null
            // Callbacks run only after current and queue are empty, so a callback sees the watch
            // with nothing pending.
            for (c in pending) c.callback?.invoke(null)
        }
    }

    fun hasCommand(mac: String?): Boolean = vars.values.any { (mac == null || it.mac == mac) && (it.current != null || it.queue.isNotEmpty()) }

    /** Queues a frame for mac; the callback gets the answer frame, an empty array when no answer is
     * awaited, or null on failure. False (and no callback) when the watch is not connected. */
    fun send(mac: String?, frame: ByteArray, answer: Boolean, retry: Int, callback: ((ByteArray?) -> Unit)?): Boolean {
        val v = getBluetoothVar(mac)
        // Until the notify descriptor write has succeeded nothing is queued, and no callback is
        // made.
        if (v == null || !v.isDiscovered) return false
        v.queue.add(Command(frame, answer, retry, callback))
        next(v)
        return true
    }

    /**
     * Sends a ready-made frame to each given watch. isQueue puts it behind the commands already
     * waiting (else ahead of them, right after the one being sent); isAnswer waits for the watch's answer; retry is how often
     * a failed write or a missing answer is tried again.
     */
    fun sendCustomLeaf(callback: ((ByteArray?) -> Unit)?, cmds: ByteArray, isQueue: Boolean, isAnswer: Boolean, retry: Int, vararg macs: String?) {
        for (mac in macs) {
            val v = getBluetoothVar(mac)
            // Unlike send, a watch that is not ready still gets the callback with null, once per
            // such MAC.
            if (v == null || !v.isDiscovered) {
                callback?.invoke(null)
                continue
            }
            // With several MACs the same callback is shared, so it can be invoked once per watch.
            val c = Command(cmds, isAnswer, retry, callback)
            // addFirst puts it ahead of the waiting commands but not ahead of current, which is
            // held outside the queue.
            if (isQueue) v.queue.add(c) else v.queue.addFirst(c)
            next(v)
        }
    }

    private fun next(v: BluetoothVar) {
        // One frame in flight per watch: while current is set, the next one waits for finish to
        // call next again.
        if (v.current != null || !v.isDiscovered) return
        val c = v.queue.poll() ?: return
        v.current = c
        write(v, c)
    }

    private fun write(v: BluetoothVar, c: Command) {
        val gatt = v.gatt
        val ch = v.writeCharacteristic
        LogUtil.i(TAG, "-> ${v.mac} " + ParseUtil.byteArrayToHexString(c.frame))
        // From API 33 the write returns a status code and takes the bytes directly. Before that
        // the bytes are set on the characteristic and the call returns a boolean. Either way ok
        // only says the stack accepted the write.
        val ok = gatt != null && ch != null && if (Build.VERSION.SDK_INT >= 33) {
            gatt.writeCharacteristic(ch, c.frame, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothGatt.GATT_SUCCESS
        } else {
            @Suppress("DEPRECATION")
            ch.value = c.frame
            @Suppress("DEPRECATION")
            gatt.writeCharacteristic(ch)
        }
        // A write that no longer belongs to current arms neither retry nor timeout.
        if (v.current !== c) return
        if (!ok) {
            // Posted, not called, so a refused write retried by failOrRetry does not recurse into
            // write on the same stack.
            handler.post { failOrRetry(v, c) }
            return
        }
        v.timeout?.let { handler.removeCallbacks(it) }
        // Replaces any older timeout so only one runs per watch. A command waiting for an answer
        // is settled by its answer frame or, after TIMEOUT_MS, by failOrRetry.
        v.timeout = Runnable { failOrRetry(v, c) }.also { handler.postDelayed(it, TIMEOUT_MS) }
    }

    private fun failOrRetry(v: BluetoothVar, c: Command) {
        // A timeout or write error that arrives after the command was finished or dropped is
        // ignored.
        if (v.current !== c) return
        v.timeout?.let { handler.removeCallbacks(it) }
        // retry counts extra attempts: retry 2 allows three writes in all before the callback gets
        // null.
        if (c.retry > 0 && v.isDiscovered) {
            c.retry--
            write(v, c)
        } else {
            LogUtil.e(TAG, "command ${Integer.toHexString(c.cmd)} failed on ${v.mac}")
            finish(v, c, null)
        }
    }

    /**
     * Guarded like failOrRetry, so a command is settled at most once even if an answer and a
     * timeout race.
     */
    private fun finish(v: BluetoothVar, c: Command, answer: ByteArray?) {
        if (v.current !== c) return
        v.current = null
        v.timeout?.let { handler.removeCallbacks(it) }
        // Only a well-formed answer updates the stored payload; the empty array used for commands
        // without an answer gives null from payload and leaves it unchanged.
        if (answer != null) payload(answer)?.let { v.customResponseByteArray = it }
        c.callback?.invoke(answer)
        // Moves straight on to the next queued frame for this watch.
        next(v)
    }

    private fun lost(v: BluetoothVar) {
        v.gatt = null
        v.writeCharacteristic = null
        v.isConnected = false
        v.isDiscovered = false
        // Clearing current here also disarms the pending timeout, since failOrRetry then finds
        // current no longer matches.
        clearCommand(v.mac)
    }

    private fun onFrame(v: BluetoothVar, frame: ByteArray) {
        LogUtil.i(TAG, "<- ${v.mac} " + ParseUtil.byteArrayToHexString(frame))
        val c = v.current
        // An answer is recognised by its command byte and direction 0x80 only, and only while a
        // command that expects an answer is in flight.
        if (c != null && c.answer && frame.size > 2 && (frame[1].toInt() and 0xFF) == c.cmd
                && (frame[2].toInt() and 0xFF) == FROM_WATCH) {
            finish(v, c, frame)
        } else {
            // Everything else, including an answer that matches nothing waiting, goes to the
            // listeners.
            ListenDeviceData.onDeviceData(frame)
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            handler.post {
                val v = vars[gatt.device.address] ?: return@post
                // Drops callbacks from a gatt that was replaced or released by disconnect.
                if (v.gatt !== gatt) return@post
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    v.isConnected = true
                    // Connected is not ready: discovery, then the notify descriptor write, must
                    // follow before commands flow.
                    gatt.discoverServices()
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    lost(v)
                    // Closed on every drop so the next connect opens a fresh gatt; lost has
                    // already nulled v.gatt, which lets connect proceed.
                    gatt.close()
                    EventBus.getDefault().post(BluetoothMessage(BluetoothMessage.ACTION_GATT_DISCONNECTED, v.mac))
                    // Checked again when the delay ends, so a disconnect or a manual connect in
                    // the meantime cancels this attempt.
                    if (v.isAutoReconnect) handler.postDelayed({ if (v.gatt == null && v.isAutoReconnect) connect(v.mac) }, RECONNECT_MS)
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            handler.post {
                val v = vars[gatt.device.address] ?: return@post
                val service = gatt.getService(SERVICE_UUID)
                val rx = service?.getCharacteristic(NOTIFY_UUID)
                val ccc = rx?.getDescriptor(CCC_UUID)
                v.writeCharacteristic = service?.getCharacteristic(WRITE_UUID)
                // A watch without the write characteristic, the notify descriptor or working
                // notifications is dropped; the resulting disconnect callback may bring a
                // reconnect.
                if (v.writeCharacteristic == null || ccc == null || !gatt.setCharacteristicNotification(rx, true)) {
                    LogUtil.e(TAG, "watch service not found on ${v.mac}")
                    gatt.disconnect()
                    return@post
                }
                if (Build.VERSION.SDK_INT >= 33) {
                    gatt.writeDescriptor(ccc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                } else {
                    @Suppress("DEPRECATION")
                    ccc.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    @Suppress("DEPRECATION")
                    gatt.writeDescriptor(ccc)
                }
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            handler.post {
                val v = vars[gatt.device.address] ?: return@post
                // Only the successful CCC write on the current gatt marks the link ready.
                if (descriptor.uuid != CCC_UUID || status != BluetoothGatt.GATT_SUCCESS || v.gatt !== gatt) return@post
                v.isDiscovered = true
                EventBus.getDefault().post(BluetoothMessage(BluetoothMessage.ACTION_GATT_DISCOVERED, v.mac))
                // A plain string event is posted besides the BluetoothMessage.
                EventBus.getDefault().post("cn.selnorex.bluetooth.connected")
                // Starts whatever is already queued for this watch.
                next(v)
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            handler.post {
                val v = vars[gatt.device.address] ?: return@post
                val c = v.current ?: return@post
                // A failed write goes to retry. A successful write finishes a command that expects
                // no answer, with an empty array; one that expects an answer keeps waiting for its
                // frame.
                if (status != BluetoothGatt.GATT_SUCCESS) failOrRetry(v, c)
                else if (!c.answer) finish(v, c, ByteArray(0))
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            // Copied before posting because the frame is handled later on the main thread.
            val frame = value.clone()
            handler.post { vars[gatt.device.address]?.let { onFrame(it, frame) } }
        }

        @Deprecated("Android 12 and older")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            val frame = characteristic.value?.clone() ?: return
            handler.post { vars[gatt.device.address]?.let { onFrame(it, frame) } }
        }
    }
}
