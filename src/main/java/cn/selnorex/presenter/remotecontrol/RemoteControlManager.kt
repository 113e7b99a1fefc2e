package cn.selnorex.presenter.remotecontrol

import android.content.ComponentName
import android.content.Context
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.MediaSessionManager
import android.os.SystemClock
import android.view.KeyEvent
import cn.selnorex.bluetooth.BluetoothAppContext
import cn.selnorex.bluetooth.implement.ListenDeviceData
import cn.selnorex.bluetooth.implement.MBluetooth
import cn.selnorex.bluetooth.interfaces.IListenDeviceDataCallback
import cn.selnorex.messagepush.server.NotificationReceiveService
import cn.selnorex.presenter.interfaces.IRemoteAutomaticControl
import cn.selnorex.presenter.util.LogUtil

/**
 * The phone's side of the watch's remote controls: media keys for the music player (through
 * AudioManager.dispatchMediaKeyEvent), the title of the song playing (from the active media
 * session, which the notification access of NotificationReceiveService lets the app read), and
 * the end of hand calibration reported by the watch.
 */
object RemoteControlManager {
    private const val TAG = "RemoteControlManager"
    /** 6F EF 80 04 00 04 ...: the watch has finished hand calibration. */
    private const val END_RECTIFY_TYPE = 0x04

    private var lastSongName: String? = null
    private var automaticControl: IRemoteAutomaticControl? = null

    private val context: Context? get() = BluetoothAppContext.context

    /** Media keys sent to whichever player has the audio focus. */
    class RemoteControlCommand {
        private fun key(code: Int) {
            val audio = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager? ?: return
            val now = SystemClock.uptimeMillis()
            audio.dispatchMediaKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
            audio.dispatchMediaKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0))
            LogUtil.i(TAG, "media key " + KeyEvent.keyCodeToString(code))
        }

        fun setPhonePause() = key(KeyEvent.KEYCODE_MEDIA_PAUSE)
        fun setPhonePlay() = key(KeyEvent.KEYCODE_MEDIA_PLAY)
        fun setPhoneNextSong() = key(KeyEvent.KEYCODE_MEDIA_NEXT)
        fun setPhonePreSong() = key(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
    }

    private val command = RemoteControlCommand()

    private val watchListener = object : IListenDeviceDataCallback {
        override fun getDeviceData(bytes: ByteArray?) {
            if (bytes != null && bytes.size > 5 && bytes[1] == 0xEF.toByte() && bytes[2] == MBluetooth.FROM_WATCH.toByte()
                    && bytes[5].toInt() == END_RECTIFY_TYPE) {
                automaticControl?.endRectify()
            }
        }
    }

    fun getRemoteControlCommand(): RemoteControlCommand = command

    /** The title of the song in the active media session, else the last one seen. */
    fun getLastSongName(): String? {
        val ctx = context ?: return lastSongName
        try {
            val sessions = ctx.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
            val controllers = sessions.getActiveSessions(ComponentName(ctx, NotificationReceiveService::class.java))
            controllers.firstNotNullOfOrNull { it.metadata?.getString(MediaMetadata.METADATA_KEY_TITLE) }?.let { lastSongName = it }
        } catch (e: SecurityException) {
            LogUtil.e(TAG, "no notification access for media sessions: ${e.message}")
        }
        return lastSongName
    }

    fun registerRemoteAutomatic(control: IRemoteAutomaticControl) {
        automaticControl = control
        ListenDeviceData.listen8002(watchListener)
    }

    fun unregisterRemoteAutomatic() {
        automaticControl = null
        ListenDeviceData.remove8002(watchListener)
    }

    /** On leaving the app: nothing listens to the watch's remote controls any more. */
    fun unregister() {
        unregisterRemoteAutomatic()
        lastSongName = null
    }
}
