package cn.selnorex.ota

import cn.selnorex.bluetooth.util.ParseUtil
import cn.selnorex.ota.implement.MOta
import cn.selnorex.ota.interfaces.IUpdateProgressCallBack
import cn.selnorex.ota.util.LogUtil

/**
 * Firmware and image updates: reads the image files and hands them to MOta in the order the
 * watch takes them (main firmware first, pictures last).
 */
object OtaManager {
    private const val TAG = "OtaManager"

    /** True while an update runs; a second one is refused meanwhile. */
    @JvmStatic
    fun getStartServiceFlag(): Boolean = MOta.isRunning()

    /** Stops a running update and drops its callback. */
    @JvmStatic
    fun endService() {
        OtaApolloCommand.setStop(true)
        MOta.endService()
        OtaApolloCommand.setStop(false)
    }

    /** (kind, path) pairs with an empty path left out; null when a named file cannot be read. */
    private fun read(files: List<Pair<Int, String?>>): List<MOta.Part>? {
        val parts = ArrayList<MOta.Part>()
        for ((kind, path) in files) {
            if (path.isNullOrEmpty()) continue
            val bytes = ParseUtil.getBinContent(path, 0)
            if (bytes == null || bytes.isEmpty()) {
                LogUtil.e(TAG, "cannot read $path")
                return null
            }
            parts.add(MOta.Part(kind, bytes))
        }
        return parts
    }

    /** started is told whether the watch entered update mode; false from here when nothing could be sent. */
    fun update(mac: String?, dfuName: String?, files: List<Pair<Int, String?>>, callBack: IUpdateProgressCallBack?, started: (Boolean) -> Unit) {
        LogUtil.i(TAG, "update $dfuName: $files")
        val parts = read(files)
        if (parts == null || !MOta.start(mac, parts, callBack, started)) {
            started(false)
            callBack?.updateResult(false)
        }
    }

    fun updateImage(mac: String?, dfuName: String?, address: ByteArray, image: ByteArray, name: ByteArray, callBack: IUpdateProgressCallBack?) {
        LogUtil.i(TAG, "image for $dfuName, ${image.size} bytes")
        if (!MOta.start(mac, listOf(MOta.Part(OtaApolloCommand.KIND_WATCH_FACE, image, address, name)), callBack)) {
            callBack?.updateResult(false)
        }
    }
}
