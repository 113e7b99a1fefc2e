/*
 * Bridges one device type's remote-control frames to the phone and sends replies back over
 * Bluetooth. Incoming bytes arrive through getDeviceData once register8002Listener has subscribed
 * the singleton. They are turned into hex text and matched against fixed command strings, then
 * dispatched to registered photo and find-phone controls, to RemoteControlManager's playback
 * commands, or to sendSongName. init must run first for the audio manager to be available; before
 * that, the play-state byte in song-name replies falls back to 0x01. Replies are framed with
 * MBluetooth.HEAD, TO_WATCH and TAIL and sent to the address in PSP.mac.
 */
package cn.selnorex.common

import android.content.Context
import android.media.AudioManager
import android.text.TextUtils

import cn.selnorex.bluetooth.implement.ListenDeviceData
import cn.selnorex.bluetooth.implement.MBluetooth
import cn.selnorex.bluetooth.interfaces.IListenDeviceDataCallback
import cn.selnorex.bluetooth.util.ParseUtil
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.IRemoteFindPhoneControl
import cn.selnorex.presenter.interfaces.IRemoteTakePhotoControl
import cn.selnorex.presenter.remotecontrol.RemoteControlManager
import cn.selnorex.presenter.util.LogUtil

import java.nio.charset.Charset

class L38IRemoteControl private constructor() : IListenDeviceDataCallback {
    private var mAudioManager: AudioManager? = null
    private var mFindPhoneControl: IRemoteFindPhoneControl? = null
    private var mTakePhotoControl: IRemoteTakePhotoControl? = null

    companion object {
        private val TAG = L38IRemoteControl::class.java.simpleName

        /**
         * Compared as exact text with the trimmed hex dump of each incoming frame, so any change
         * in spacing or letter case stops a command from matching.
         */
        private var START_TAKE_PHOTO_COMMAND = "6F EF 80 04 00 03 00 00 00 8F"
        private var START_FIND_PHONE_COMMAND = "6F EF 80 04 00 02 00 00 00 8F"
        private var CHECK_MUSIC_NAME_COMMAND = "6F D0 80 01 00 04 8F"
        private var PASUSE_MUSIC_COMMAND = "6F D0 80 01 00 01 8F"
        private var PLAY_MUSIC_COMMAND = "6F D0 80 01 00 00 8F"
        private var NEXT_MUSIC_COMMAND = "6F D0 80 01 00 03 8F"
        private var LAST_MUSIC_COMMAND = "6F D0 80 01 00 02 8F"
        /**
         * The single instance shared by GlobalApplication and every caller; the constructor is
         * private.
         */
        val instance = L38IRemoteControl()
    }

    fun init(context: Context) {
        mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Subscribes this instance to the listen8002 stream; until this is called, getDeviceData
     * receives nothing.
     */
    fun register8002Listener() {
        ListenDeviceData.listen8002(this)
    }

    override fun getDeviceData(bytes: ByteArray?) {
        if (bytes == null) {
            return
        }

        // Frames from every other device type are ignored, so none of the commands below fire for
        // them.
        if (DeviceConfig.getDeviceType() != "L38I_OEM1_Portronics") {
            return
        }
        LogUtil.i(TAG, "getDeviceData->bytes:" + ParseUtil.byteArrayToHexString(bytes))

        val dataString = ParseUtil.byteArrayToHexString(bytes)
        // Trimmed so that surrounding whitespace in the hex text does not prevent an exact match.
        val command = dataString.trim();
        if (START_TAKE_PHOTO_COMMAND == command) {
            LogUtil.i(TAG, "控制拍照")
            // With no control registered, the command is logged and otherwise dropped.
            mTakePhotoControl?.startTakePhoto()
            return
        }
        if (START_FIND_PHONE_COMMAND == command) {
            LogUtil.i(TAG, "查找手机")
            mFindPhoneControl?.startFindPhone()
            return
        }
        if (CHECK_MUSIC_NAME_COMMAND == command) {
            LogUtil.i(TAG, "获取音乐名称")
            sendSongName()
            return
        }
        if (PASUSE_MUSIC_COMMAND == command) {
            LogUtil.i(TAG, "暂停音乐")
            RemoteControlManager.getRemoteControlCommand().setPhonePause()
            return
        }
        if (PLAY_MUSIC_COMMAND == command) {
            LogUtil.i(TAG, "播放音乐")
            RemoteControlManager.getRemoteControlCommand().setPhonePlay()
            return
        }
        if (NEXT_MUSIC_COMMAND == command) {
            LogUtil.i(TAG, "下一首音乐")
            RemoteControlManager.getRemoteControlCommand().setPhoneNextSong()
            return
        }
        if (LAST_MUSIC_COMMAND == command) {
            LogUtil.i(TAG, "上一首音乐")
            RemoteControlManager.getRemoteControlCommand().setPhonePreSong()
        }
    }

    /**
     * Sends a fixed frame to the device at PSP.mac; sendFindPhoneResponse differs from it only in
     * the sixth byte.
     */
    fun sendTakePhotoResponse() {
        val cmds = byteArrayOf(
                MBluetooth.HEAD.toByte(),
                0xEF.toByte(),
                MBluetooth.TO_WATCH.toByte(),
                0x05,
                0x00,
                0x03,
                0x00,
                0x00,
                0x00,
                0x00,
                MBluetooth.TAIL.toByte())
        MBluetooth.sendCustomLeaf(null, cmds, true, false, 2, PSP.mac)
    }

    fun sendFindPhoneResponse() {
        val cmds = byteArrayOf(
                MBluetooth.HEAD.toByte(),
                0xEF.toByte(),
                MBluetooth.TO_WATCH.toByte(),
                0x05,
                0x00,
                0x02,
                0x00,
                0x00,
                0x00,
                0x00,
                MBluetooth.TAIL.toByte())
        MBluetooth.sendCustomLeaf(null, cmds, true, false, 2, PSP.mac)
    }

    private fun sendSongName() {
        val songName = RemoteControlManager.getLastSongName()
        var cmds: ByteArray
        // Without a known track name, a short fixed frame is sent instead of a name payload.
        if (TextUtils.isEmpty(songName)) {
            cmds = byteArrayOf(
                    MBluetooth.HEAD.toByte(),
                    0xD0.toByte(),
                    MBluetooth.TO_WATCH.toByte(),
                    0x01,
                    0x00,
                    0xFF.toByte(),
                    MBluetooth.TAIL.toByte())
        } else {
            val trackName = songName!!
            // The play-state byte is 0x00 while music is playing; it is 0x01 when music is stopped
            // or when init has not set the audio manager.
            val state = if (mAudioManager?.isMusicActive ?: false) 0x00 else 0x01
            // If encoding fails, nothing is sent.
            val nameContent = getTrackNameContent(state.toByte(), trackName) ?: return
            val lens: ByteArray
            val num = nameContent.size
            // The frame is the payload plus 6 bytes: 3 header bytes, 2 length bytes and 1 tail
            // byte. For the name "ab", the payload is 3 bytes (state + 2 UTF-8 bytes), so len is
            // 9, the length field sits at indexes 3–4, the payload at 5–7 and the tail at 8.
            val len = num + 6
            cmds = ByteArray(len)
            // The length field counts the payload, including the state byte, and is encoded in 2
            // bytes by ParseUtil.
            lens = ParseUtil.intToByteArray(nameContent.size, 2)
            cmds[0] = MBluetooth.HEAD.toByte()
            cmds[1] = 0xD0.toByte()
            cmds[2] = MBluetooth.TO_WATCH.toByte()
            System.arraycopy(lens, 0, cmds, 3, lens.size)
            System.arraycopy(nameContent, 0, cmds, 5, nameContent.size)
            cmds[len - 1] = MBluetooth.TAIL.toByte()
        }
        MBluetooth.sendCustomLeaf(null, cmds, true, false, 2, PSP.mac)
    }

    fun registerRemoteTakePhoto(takePhotoControl: IRemoteTakePhotoControl) {
        LogUtil.i(TAG, "注册L38拍照监听")
        this.mTakePhotoControl = takePhotoControl
    }

    fun registerRemoteFindPhone(findPhoneControl: IRemoteFindPhoneControl) {
        this.mFindPhoneControl = findPhoneControl
    }

    /**
     * 获取音乐名称内容。
     */
    private fun getTrackNameContent(state: Byte, trackName: String): ByteArray? {
        // Returns the state byte followed by the UTF-8 bytes of the name, or null if encoding
        // throws.
        var nameContent: ByteArray? = null
        try {
            val utf8 = Charset.forName("utf-8")
            val nameUtf8Bytes = trackName.toByteArray(utf8)
            // The payload is one byte longer than the encoded name, so a name containing multibyte
            // characters adds more than one byte per character.
            nameContent = ByteArray(1 + nameUtf8Bytes.size)
            nameContent[0] = state
            System.arraycopy(nameUtf8Bytes, 0, nameContent, 1, nameUtf8Bytes.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return nameContent
    }

}
