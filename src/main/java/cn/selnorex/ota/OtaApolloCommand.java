package cn.selnorex.ota;

import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.bluetooth.util.ParseUtil;

/**
 * Frames of an image transfer. Start (0x74): kind, address (4 bytes), length (4, ParseUtil.getBinLength),
 * name (8); data (0x75): frame number (2) and up to CHUNK bytes; end (0x76): the image's CRC
 * (ParseUtil.getApolloCrcCheck). isStop asks a running transfer to stop.
 */
public class OtaApolloCommand {
    public static final int CMD_START = 0x74;
    public static final int CMD_DATA = 0x75;
    public static final int CMD_END = 0x76;
    public static final int CHUNK = 200;
    /** kinds of image */
    public static final int KIND_APOLLO = 1, KIND_NORDIC = 2, KIND_TOUCH_PANEL = 3, KIND_HEART_RATE = 4,
            KIND_FREE_SCALE = 5, KIND_PICTURE = 6, KIND_WATCH_FACE = 7;

    public static volatile boolean isStop = false;

    public static void setStop(boolean stop) {
        isStop = stop;
    }

    public static byte[] start(int kind, byte[] address, byte[] image, byte[] name) {
        byte[] p = new byte[17];
        p[0] = (byte) kind;
        System.arraycopy(address, 0, p, 1, Math.min(4, address.length));
        System.arraycopy(ParseUtil.getBinLength(image.length, true), 0, p, 5, 4);
        System.arraycopy(name, 0, p, 9, Math.min(8, name.length));
        return MBluetooth.frame(CMD_START, p);
    }

    public static int frameCount(byte[] image) {
        return (image.length + CHUNK - 1) / CHUNK;
    }

    public static byte[] data(byte[] image, int index) {
        int from = index * CHUNK;
        int len = Math.min(CHUNK, image.length - from);
        byte[] p = new byte[2 + len];
        System.arraycopy(ParseUtil.intToByteArray(index, 2), 0, p, 0, 2);
        System.arraycopy(image, from, p, 2, len);
        return MBluetooth.frame(CMD_DATA, p);
    }

    public static byte[] end(byte[] image) {
        return MBluetooth.frame(CMD_END, ParseUtil.getApolloCrcCheck(image));
    }
}
