package cn.selnorex.ota.implement

import cn.selnorex.bluetooth.implement.MBluetooth
import cn.selnorex.ota.OtaApolloCommand
import cn.selnorex.ota.interfaces.IUpdateProgressCallBack
import cn.selnorex.ota.util.LogUtil

/**
 * Sends images to the watch over the watch link, one frame at a time, each one acknowledged with
 * 01 before the next: start, data frames, end (the watch checks the CRC). Stops at the first
 * refusal, at a missing answer or when OtaApolloCommand.isStop is set.
 */
object MOta {
    private const val TAG = "MOta"

    /** One image: its kind (OtaApolloCommand.KIND_*), bytes, address on the watch and 8-byte name. */
    class Part @JvmOverloads constructor(val kind: Int, val image: ByteArray, val address: ByteArray = ByteArray(4), val name: ByteArray = ByteArray(8))

    private var callBack: IUpdateProgressCallBack? = null
    private var mac: String? = null
    private var running = false
    private var sentFrames = 0

    fun isRunning() = running

    /** started(ok) reports whether the watch took the first start frame (entered update mode). */
    fun start(mac: String?, parts: List<Part>, callBack: IUpdateProgressCallBack?, started: ((Boolean) -> Unit)? = null): Boolean {
        if (running || parts.isEmpty() || !MBluetooth.isConnect(mac)) return false
        this.mac = mac
        this.callBack = callBack
        running = true
        sentFrames = 0
        callBack?.curUpdateMax(parts.sumOf { OtaApolloCommand.frameCount(it.image) })
        LogUtil.i(TAG, "update of ${parts.size} image(s) to $mac")
        sendPart(parts, 0, started)
        return true
    }

    private fun step(frame: ByteArray, next: (Boolean) -> Unit) {
        if (!running || OtaApolloCommand.isStop) return next(false)
        val sent = MBluetooth.send(mac, frame, true, 2) { answer ->
            val p = MBluetooth.payload(answer)
            next(p != null && p.isNotEmpty() && p[0].toInt() == 1)
        }
        if (!sent) next(false)
    }

    private fun sendPart(parts: List<Part>, index: Int, started: ((Boolean) -> Unit)?) {
        if (index >= parts.size) return finish(true)
        val part = parts[index]
        step(OtaApolloCommand.start(part.kind, part.address, part.image, part.name)) { ok ->
            if (index == 0) started?.invoke(ok)
            if (!ok) finish(false) else sendData(parts, index, 0, started)
        }
    }

    private fun sendData(parts: List<Part>, index: Int, frame: Int, started: ((Boolean) -> Unit)?) {
        val image = parts[index].image
        if (frame >= OtaApolloCommand.frameCount(image)) {
            step(OtaApolloCommand.end(image)) { ok -> if (!ok) finish(false) else sendPart(parts, index + 1, started) }
            return
        }
        step(OtaApolloCommand.data(image, frame)) { ok ->
            if (!ok) finish(false) else {
                callBack?.curUpdateProgress(++sentFrames)
                sendData(parts, index, frame + 1, started)
            }
        }
    }

    private fun finish(result: Boolean) {
        if (!running) return
        running = false
        LogUtil.i(TAG, "update result: $result")
        callBack?.updateResult(result)
    }

    fun clearCallback() {
        callBack = null
    }

    /** Ends a running transfer (the watch drops a half-sent image) and forgets the callback. */
    fun endService() {
        running = false
        callBack = null
        mac?.let { MBluetooth.clearCommand(it) }
    }
}
