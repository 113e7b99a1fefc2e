/*
 * Provides stateless static helpers for talking to a Bluetooth watch: checking that the adapter is
 * on, packing and unpacking little-endian integers, and building the 18-byte time-setting frame
 * from the device clock and default time zone. It also converts text to and from byte streams in
 * which ordinary characters are two UTF-16LE bytes and paired surrogates starting with d83 travel
 * as one four-byte little-endian code point. Language tags and reminder types are mapped to and
 * from numeric codes. Binary files are read with a leading skip, and a length header and a
 * two-byte CRC can be built for them. Methods share no fields; they read only the application
 * context, the clock and the default time zone.
 */
package cn.selnorex.bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.text.TextUtils;

import cn.selnorex.bluetooth.BluetoothAppContext;
import cn.selnorex.bluetooth.implement.MBluetooth;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ParseUtil {

    /**
     * Returns true only when every link is present: a stored context, a BluetoothManager service,
     * an adapter, and that adapter reporting enabled; any missing link gives false instead of
     * throwing.
     */
    public static boolean checkBluetoothSwitch() {
        if (BluetoothAppContext.INSTANCE.getContext() == null) {
            return false;
        } else {
            BluetoothManager mManager = (BluetoothManager) BluetoothAppContext.INSTANCE.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (mManager == null) {
                return false;
            } else {
                BluetoothAdapter mBluetoothAdapter = mManager.getAdapter();
                if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                    return false;
                } else
                    return true;
            }
        }
    }

    /**
     * Reads seven bytes from mPos: a two-byte little-endian year (bytesToLong takes an inclusive
     * end index, hence mPos + 1), then unsigned month, day, hour, minute and second. Fields are
     * not zero-padded, so bytes E8 07 03 05 09 04 07 give "2024-3-5 9:4:7". The caller must ensure
     * mPos + 6 is inside the array.
     */
    public static String getDateTime(byte[] BA, int mPos) {
        int year = (int) bytesToLong(BA, mPos, mPos + 1);
        int mon = BA[mPos + 2] & 0xff;
        int day = BA[mPos + 3] & 0xff;
        int hour = BA[mPos + 4] & 0xff;
        int min = BA[mPos + 5] & 0xff;
        int sec = BA[mPos + 6] & 0xff;
        return year + "-" + mon + "-" + day + " " + hour + ":" + min + ":" + sec;
    }

    public static int[] getTimeZone4City() {
        String timezoneID = TimeZone.getDefault().getID();
        return getTimeZone4City(timezoneID);
    }

    /**
     * Returns {sign, hours, minutes}, where sign is 1 for zero or positive offsets and 0 for
     * negative ones. If parsing throws, the defaults {1, 1, 0} remain, along with any slots
     * already overwritten. For example, "-05:30" gives {0, 5, 30}.
     */
    public static int[] getTimeZone4City(String timezoneID) {
        int[] timeZone = new int[]{
                1, // 0-negative 1-positive
                1, // 1-hour
                0, // 2-minutes
        };
        try {
            String timeOffSet = getTimeOffset(timezoneID);
            String mTimeZone = timeOffSet.substring(0, 1);
            // The first character of the "+HH:MM" or "-HH:MM" string decides the sign slot.
            timeZone[0] = Integer.parseInt(mTimeZone.equals("-") ? "0" : "1");

            // With the sign removed the text is "HH:MM", so hours sit at indices 0-1 and minutes
            // at 3-4, after the colon.
            timeOffSet = timeOffSet.replace("-", "");
            timeOffSet = timeOffSet.replace("+", "");
            String hour = timeOffSet.substring(0, 2);
            timeZone[1] = Integer.parseInt(hour);
            String min = timeOffSet.substring(3, 5);
            timeZone[2] = Integer.parseInt(min);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeZone;
    }

    /**
     * Takes the zone's offset at the current instant, so daylight saving in effect now is
     * included, and converts it to minutes. Integer division truncates toward zero, so taking the
     * absolute value afterwards still gives the right magnitude: -330 minutes gives hour 5 and
     * minutes 30, which becomes "-05:30". An offset of zero becomes "+00:00".
     */
    private static String getTimeOffset(String ID) {
        TimeZone tz = TimeZone.getTimeZone(ID);
        int timeZoneOffset = tz.getOffset(new Date().getTime()) / 1000 / 60;
        int hour = Math.abs(timeZoneOffset / 60);
        int minutes = Math.abs(timeZoneOffset % 60);
        String timeOffSetString = plusZeroToNumberSmallerThanThen(hour) + ":" + plusZeroToNumberSmallerThanThen(minutes);
        if (timeZoneOffset >= 0) {
            timeOffSetString = "+" + timeOffSetString;
        } else if (timeZoneOffset < 0) {
            timeOffSetString = "-" + timeOffSetString;
        }
        LogUtil.i("time", "timeOffSetString:" + timeOffSetString);
        return timeOffSetString;
    }

    public static byte[] getTimeCmdsBytes() {
        int[] timeZone = getTimeZone4City();
        //数据帧:0x6F / 0x04 / 0x71 / 数据长度 / 时间数据 / 0x8F
        Calendar mCalendar = Calendar.getInstance();
        // Twelve data bytes: year (2), month, day, hour, minute, second, two reserved zeros,
        // time-zone sign, time-zone hours, time-zone minutes.
        byte data[] = new byte[12];
        // intToByteArray is little-endian, so the year 2024 is stored as E8 07.
        byte[] year = ParseUtil.intToByteArray(mCalendar.get(Calendar.YEAR), 2);
        // Calendar months start at 0, hence the +1 to send 1-12.
        byte[] month = ParseUtil.intToByteArray(mCalendar.get(Calendar.MONTH) + 1, 1);
        byte[] day = ParseUtil.intToByteArray(mCalendar.get(Calendar.DAY_OF_MONTH), 1);
        byte[] hour = ParseUtil.intToByteArray(mCalendar.get(Calendar.HOUR_OF_DAY), 1);
        byte[] min = ParseUtil.intToByteArray(mCalendar.get(Calendar.MINUTE), 1);
        byte[] sec = ParseUtil.intToByteArray(mCalendar.get(Calendar.SECOND), 1);
        byte[] ref1 = ParseUtil.intToByteArray(0, 1);
        byte[] ref2 = ParseUtil.intToByteArray(0, 1);

        //本数据数组将包括十二个字节，分别是年（两个字节）、月、日、时、分、秒、以及保留位、保留位、时区正负、时、分；
        byte[] timezone = ParseUtil.intToByteArray(timeZone[0], 1);
        byte[] tz_hour = ParseUtil.intToByteArray(timeZone[1], 1);
        byte[] tz_minute = ParseUtil.intToByteArray(timeZone[2], 1);
        System.arraycopy(year, 0, data, 0, 2);
        System.arraycopy(month, 0, data, 2, 1);
        System.arraycopy(day, 0, data, 3, 1);
        System.arraycopy(hour, 0, data, 4, 1);
        System.arraycopy(min, 0, data, 5, 1);
        System.arraycopy(sec, 0, data, 6, 1);
        System.arraycopy(ref1, 0, data, 7, 1);
        System.arraycopy(ref2, 0, data, 8, 1);
        System.arraycopy(timezone, 0, data, 9, 1);
        System.arraycopy(tz_hour, 0, data, 10, 1);
        System.arraycopy(tz_minute, 0, data, 11, 1);

        // The length field is little-endian too: 12 becomes 0C 00.
        byte[] TimeSizeByte = intToByteArray(data.length, 2);
        // Six framing bytes are head, command, direction, two length bytes and tail, giving an
        // 18-byte frame.
        byte[] TimeCMDs = new byte[6 + data.length];
        int TimeCMdPos = 0;
        //＃＃帧头：
        TimeCMDs[TimeCMdPos++] = (byte) MBluetooth.HEAD;
        //＃＃Setting Command
        TimeCMDs[TimeCMdPos++] = (byte) 0x04;
        TimeCMDs[TimeCMdPos++] = (byte) MBluetooth.TO_WATCH;
        //＃＃数据长度
        System.arraycopy(TimeSizeByte, 0, TimeCMDs, TimeCMdPos, 2);
        TimeCMdPos += 2;
        //＃＃数据 年 + 月 + 日 + 时 + 分+ 秒 + 保留位 + 保留位 + 时区(正负) + 时区小时位 + 时区分钟位
        System.arraycopy(data, 0, TimeCMDs, TimeCMdPos, data.length);
        TimeCMdPos += data.length;
        //#帧尾
        TimeCMDs[TimeCMdPos++] = (byte) MBluetooth.TAIL;
        return TimeCMDs;
    }

    /**
     * Left-pads to at least two digits after dropping the sign, so 7 becomes "07" and -7 also
     * becomes "07"; values of 100 or more keep all their digits.
     */
    private static String plusZeroToNumberSmallerThanThen(int num) {
        String result;
        num = Math.abs(num);
        if (num < 10) {
            result = "0" + Integer.toString(num);
        } else {
            result = Integer.toString(num);
        }
        return result;
    }

    /**
     * Despite its name, length is an inclusive end index: bytes offset through length are combined
     * with the first byte least significant. For B = {0xE8, 0x07}, offset 0 and length 1, the
     * result is 0xE8 + (0x07 << 8) = 2024. An end before offset returns -1, and a span of more
     * than eight bytes does not fit the long.
     */
    public static long bytesToLong(byte[] B, int offset, int length) {
        long seq = -1;

        if (offset > length) {
            return seq;
        } else {
            seq = 0;
        }
        // j grows by 8 per byte, so each later byte lands one byte position higher.
        for (int i = offset, j = 0; i < length + 1; i++, j += 8) {
            seq = (((long) B[i] & 0xff) << j) + seq;
        }
        return seq;
    }

    /**
     * Writes the low size bytes of a, least significant first; with size 1, 300 (0x12C) is stored
     * as 0x2C.
     */
    public static byte[] intToByteArray(int a, int size) {
        byte[] mBA = new byte[size];
        for (int i = 0; i < size; i++) {
            int offset = i * 8;
            mBA[i] = (byte) ((a >> offset) & 0xff);
        }
        return mBA;
    }

    /**
     * Same little-endian split as intToByteArray, but for a long; the 0xffL mask keeps the shift
     * in 64-bit arithmetic.
     */
    public static byte[] longToByteArray(long a, int size) {
        byte[] mBA = new byte[size];
        for (int i = 0; i < size; i++) {
            int offset = i * 8;
            long temp = (a >> offset) & 0xffL;
            mBA[i] = (byte) (temp);
        }
        return mBA;
    }

    /**
     * Formats in a fixed GMT+8 zone whatever the device zone is. A value with at most ten
     * characters is taken as seconds and scaled to milliseconds, so 1700000000 and 1700000000000
     * give the same text. The "ZZ" pattern yields "+0800", which is appended only when hasTimeZone
     * is set.
     */
    public static String eightTZTimeStampToStringTZ(long timestamp, boolean hasTimeZone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA);
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("ZZ", Locale.CHINA);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        dateFormat1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String test = timestamp + "";
        if (test.length() <= 10) {
            timestamp = timestamp * 1000;
        }
        String timezone = dateFormat1.format(timestamp);
        return dateFormat.format(timestamp) + (hasTimeZone ? timezone : "");
    }

    /**
     * Emits two uppercase hex digits and a space per byte, trailing space included: {0x0A, (byte)
     * 0xFF} gives "0A FF ", and an empty array gives "". Masking with 0xf0 before shifting clears
     * the sign extension of negative bytes.
     */
    public static String byteArrayToHexString(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            result +=
                    (String.valueOf("0123456789ABCDEF".charAt((b[i] & 0xf0) >> 4))
                            + String.valueOf("0123456789ABCDEF".charAt(b[i] & 0xf))) + " ";
        }
        return result;
    }

    /**
     * Picks a lead byte and 1 to 5 continuation bytes by range, in the UTF-8 layout. For example,
     * 0x4E2D becomes E4 B8 AD. Negative input falls into the first branch and keeps only its low
     * seven bits.
     */
    private static String unicodeToStringEx(int paramInt) {
        byte[] unicodeByte = null;
        if (paramInt <= 127) {
            unicodeByte = new byte[]{ (byte) (0x00007F & paramInt)};
        } else if (paramInt <= 2047) {
            unicodeByte =
                    new byte[]{
                            (byte) (0x0000C0 | (0x00001F & (paramInt >> 6))),
                            (byte) (0x000080 | (0x00003F & (paramInt >> 0)))
                    };
        } else if (paramInt <= 65535) {
            unicodeByte =
                    new byte[]{
                            (byte) (0x0000E0 | (0x00000F & (paramInt >> 12))),
                            (byte) (0x000080 | (0x00003F & (paramInt >> 6))),
                            (byte) (0x000080 | (0x00003F & (paramInt >> 0)))
                    };
        } else if (paramInt <= 2097151) {
            unicodeByte =
                    new byte[]{
                            (byte) (0x0000F0 | (0x000007 & (paramInt >> 18))),
                            (byte) (0x000080 | (0x00003F & (paramInt >> 12))),
                            (byte) (0x000080 | (0x00003F & (paramInt >> 6))),
                            (byte) (0x000080 | (0x00003F & (paramInt >> 0)))
                    };
        } else if (paramInt <= 67108863) {
            unicodeByte =
                    new byte[]{
                            (byte) (0x0000F8 | (0x000003 & (paramInt >> 24))),
                            (byte) (0x000080 | (0x00003F & (paramInt >> 18))),
                            (byte) (0x000080 | (0x00003F & (paramInt >> 12))),
                            (byte) (0x000080 | (0x00003F & (paramInt >> 6))),
                            (byte) (0x000080 | (0x00003F & (paramInt >> 0)))
                    };
        } else if (paramInt <= 2147483647) {
            unicodeByte =
                    new byte[]{
                            (byte) (0x0000FC | (0x000001 & (paramInt >> 30))),
                            (byte) (0x000080 | (0x00003F & (paramInt >> 24))),
                            (byte) (0x000080 | (0x00003F & (paramInt >> 18))),
                            (byte) (0x000080 | (0x00003F & (paramInt >> 12))),
                            (byte) (0x000080 | (0x00003F & (paramInt >> 6))),
                            (byte) (0x000080 | (0x00003F & (paramInt >> 0)))
                    };
        }
        // The bytes are decoded with the platform default charset.
        if (unicodeByte != null) return new String(unicodeByte);
        return "";
    }

    /**
     * Decodes the byte layout produced by stringToUnicode. A first pass walks two-byte units and
     * records in n either the start index of a four-byte code point or -1 for a non-zero unit. A
     * second pass decodes each recorded entry in order. For 41 00 00 F6 01 00, n becomes {-1, 2}:
     * 41 00 gives "A", and 00 F6 01 00 gives code point 0x1F600, emitted as the surrogate pair
     * d83d de00.
     */
    public static String unicodeToString(byte[] notifyMessage) {
        // One slot per two-byte unit; -2 marks slots that were never filled.
        int[] n = new int[notifyMessage.length / 2];
        for (int i = 0; i < n.length; i++) {
            n[i] = -2;
        }
        int n_len = 0;
        int temp_len = 0;
        int count = 0;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < notifyMessage.length - 1; i += 2) {
            // A four-byte code point is recognised when the following unit is 01 00, so only code
            // points 0x10000-0x1FFFF are detected; the extra i += 2 skips its second half.
            if (i < notifyMessage.length - 3
                    && notifyMessage[i + 2] == 1
                    && notifyMessage[i + 3] == 0) {
                n[temp_len] = i;
                count++;
                i += 2;
            } else if (notifyMessage[i] != 0 || notifyMessage[i + 1] != 0) {
                n[temp_len] = -1;
                count++;
            } else if (notifyMessage[i] > 0 && notifyMessage[i + 1] == 0) {
                n[temp_len] = -1;
                count++;
            }
            if (temp_len > n.length - 1) break;
            temp_len++;
        }
        n_len = count;
        // Keeps only the first count markers for the decoding pass.
        int[] temp_n = new int[n_len];
        for (int i = 0; i < n_len; i++) {
            temp_n[i] = n[i];
        }
        count = 0;
        int offset = 0;
        for (int i = 0; i < n_len; i++) {
            if (temp_n[i] >= 0) {
                String content = returnByteList(notifyMessage, temp_n[i]);
                list.add(content);
                count += 4;
            } else if (temp_n[i] < 0) {
                // offset catches up with the bytes already consumed, so a two-byte read after a
                // four-byte code point starts past it.
                if (count > 0 && offset < count) {
                    offset = count;
                }
                byte[] bt = new byte[2];
                System.arraycopy(notifyMessage, offset, bt, 0, bt.length);
                String content = byte2String2(bt);
                list.add(content);
                count += 2;
            }
        }
        String result = "";
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            result += iterator.next();
        }
        LogUtil.e("---", "3004--666---399-content:" + result);
        return result;
    }

    private static String byte2String(byte[] bt) {
        int cps = bytesToInt(bt, 0) - 0x10000;
        int w1 = (int) ((Math.floor(cps / 0x400)) + 0xD800);
        int w2 = cps % 0x400 + 0xDC00;
        String mString = "\\u" + Integer.toHexString(w1) + "\\u" + Integer.toHexString(w2);
        return unicode2String(mString);
    }

    /**
     * "UnicodeLittleUnmarked" is Java's name for UTF-16LE without a byte-order mark. Each pair
     * becomes one char; an odd last byte is ignored. On an exception, the text decoded so far is
     * returned.
     */
    private static String byte2String2(byte[] bt) {
        String result = "";
        try {
            for (int i = 0; i < bt.length / 2; i++) {
                byte[] temp = new byte[2];
                temp[0] = bt[i * 2];
                temp[1] = bt[i * 2 + 1];
                String text = new String(temp, "UnicodeLittleUnmarked");
                result = result + text;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] stringToUnicode(String str) {
        String content = stringToUnicode2(str);
        LogUtil.e("---", "3004---content-" + content);
        byte[] last = null;
        String[] array = null;
        List<String> list = new ArrayList<>();
        List<byte[]> bList = new ArrayList<>();
        array = content.split("\\\\u");
        // The escaped text begins with the delimiter, so split leaves an empty first token, which
        // is dropped here.
        if (TextUtils.isEmpty(array[0])) {
            String[] temp = new String[array.length - 1];
            for (int i = 1; i < array.length; i++) {
                temp[i - 1] = array[i];
            }
            array = temp;
        }
        try {
            for (int i = 0; i < array.length; i++) {
                String ss = array[i];
                if (ss.startsWith("d83")) {
                    // A d83 token in last position has no partner and is left out of the output.
                    if (i < array.length - 1) {
                        list.add("\\u" + array[i] + "\\u" + array[++i]);
                    }
                } else {
                    list.add("\\u" + array[i]);
                }
            }
            // contentLen predicts the output size: 4 for each pair and 2 for each single char.
            int contentLen = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).startsWith("\\ud83")) {
                    byte[] array1 = string2ByteArray(list.get(i));
                    bList.add(array1);
                    contentLen += 4;
                } else {
                    byte[] array1 = unicode2String(list.get(i)).getBytes("UnicodeLittleUnmarked");
                    byte[] text = new byte[array1.length];
                    System.arraycopy(array1, 0, text, 0, text.length);
                    bList.add(text);
                    contentLen += 2;
                }
            }
            int contentDoneLen = 0;
            last = new byte[contentLen];
            // Each piece is placed after the summed lengths of all earlier pieces.
            for (int i = 0; i < bList.size(); i++) {
                byte[] bt = bList.get(i);
                if (i > 0) {
                    contentDoneLen += bList.get(i - 1).length;
                }
                System.arraycopy(bt, 0, last, contentDoneLen, bt.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return last;
    }

    /**
     * Copies four bytes from start and decodes them as one code point; start + 4 must not pass the
     * array end.
     */
    private static String returnByteList(byte[] array, int start) {
        byte[] temp = new byte[4];
        System.arraycopy(array, start, temp, 0, temp.length);
        return byte2String(temp);
    }

    private static byte[] string2ByteArray(String temp) {
        byte[] bt;
        String[] a = temp.split("\\\\u");
        int w1 = Integer.parseInt(a[1], 16);
        int w2 = Integer.parseInt(a[2], 16);
        int num = 0x10000 + (w1 - 0xD800) * 0x400 + (w2 - 0xDC00);
        LogUtil.e("---", "3004---num-" + num + ",content:" + temp);
        bt = intToBytes(num);
        return bt;
    }

    /**
     * Combines four bytes from offset, least significant first; each is masked to 0-255 before
     * shifting.
     */
    public static int bytesToInt(byte b[], int offset) {
        return 0xFF & b[offset] | (0xFF & b[offset + 1]) << 8 | (0xFF & b[offset + 2]) << 16 | (0xFF & b[offset + 3]) << 24;
    }

    public static String stringToUnicode2(String string) {
        StringBuffer unicode = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            unicode.append("\\u" + Integer.toHexString(c));
        }
        return unicode.toString();
    }

    public static String unicode2String(String string) {
        StringBuffer sb = new StringBuffer();
        String[] hex = string.split("\\\\u");
        for (int i = 1; i < hex.length; i++) {
            int data = Integer.parseInt(hex[i], 16);
            sb.append((char) data);
        }
        return sb.toString();
    }


    /**
     * Several region tags share code 2, and Romanian and Hungarian use 32 and 33. "en" and any
     * unlisted tag give 0, while a null tag throws from the String switch.
     */
    public static int getLanguageCode(String lan) {
        int languageCode = 0;
        switch (lan) {
            case "zh": // 1 LANGUAGE. SIMPLIFIED_CN;
                languageCode = 1;
                break;
            case "tw": // 2 LANGUAGE.TRADITIONAL_CN;
            case "hk":
            case "mo":
                languageCode = 2;
                break;
            case "ko": // 3 LANGUAGE.KOREAN;
                languageCode = 3;

                break;
            case "th": //4 Thailand
                languageCode = 4;

                break;
            case "ja": //5 JAPANESE
                languageCode = 5;

                break;
            case "es": //6 Spain
                languageCode = 6;

                break;
            case "fr": //7 France
                languageCode = 7;

                break;
            case "de": //8 Germany
                languageCode = 8;

                break;
            case "it": //9 Italian
                languageCode = 9;

                break;
            case "pl": //10 Poland
                languageCode = 10;

                break;
            case "pt": //11 Portugal
                languageCode = 11;

                break;
            case "ru": //12 Russian
                languageCode = 12;

                break;
            case "nl": //13 Dutch
                languageCode = 13;

                break;
            case "ro": //32 Romanian
                languageCode = 32;

                break;
            case "hu": //33 Hungarian
                languageCode = 33;

                break;
            case "en":
            default: //0 LANGUAGE. ENGLISH;
                languageCode = 0;

                break;
        }
        return languageCode;
    }

    /**
     * Reads the whole file and returns the bytes from index j to the end, so j must lie between 0
     * and the file length. A missing file or an IOException gives null.
     */
    public static byte[] getBinContent(String path, int j) {
        byte[] binContent = null;
        File file = new File(path);
        if (file.exists()) {
            try {
                byte[] buffer = new byte[(int) file.length()];
                FileInputStream inputStream = new FileInputStream(file);
                inputStream.read(buffer);
                inputStream.close();
                binContent = new byte[(int) (file.length() - j)];
                System.arraycopy(buffer, j, binContent, 0, binContent.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return binContent;
    }

    /**
     * With isSendBin, returns the length as four little-endian bytes. Otherwise it returns twelve
     * bytes: the first eight are zero and the length is in bytes 8-11. For example, 0x1234 puts 34
     * 12 in bytes 8 and 9.
     */
    public static byte[] getBinLength(int data, boolean isSendBin) {
        byte[] Datalen;
        Datalen = isSendBin == true ? new byte[4] : new byte[12];
        for (int i = 0; i < 4; i++) {
            int offset = i * 8;
            int isBin = isSendBin ? 0 : 8;
            Datalen[isBin + i] = (byte) ((data >> offset) & 0xff);
        }
        return Datalen;
    }

    /**
     * The four-byte result holds the CRC low byte, then the high byte, then two zero bytes.
     */
    public static byte[] getApolloCrcCheck(byte[] data) {
        byte[] res = new byte[4];
        byte[] temp = crc16(data);
        res[0] = temp[0];
        res[1] = temp[1];
        return res;
    }

    /**
     * Computes a byte-at-a-time shift-and-xor 16-bit CRC seeded with 0xFFFF; an empty buffer
     * yields FF FF. The short casts can leave sign-extended bits above bit 15. Every step reads
     * only bits 0-15, however, and only those bits are written out, low byte first.
     */
    private static byte[] crc16(final byte[] buffer) {
        int crc = 0xFFFF;
        final byte[] res = new byte[2];

        for (int j = 0, len = buffer.length; j < len; j++) {
            crc = ((crc >> 8 & 0xFF) | (short) ((crc << 8) & 0xFFFF));
            crc ^= (short) (buffer[j] & 0xFF);
            crc ^= (short) (crc & 0xFF) >> 4;
            crc ^= (short) (((crc << 8) << 4) & 0xFFFF);
            int i = (short) ((((crc & 0xFF)) << 4) & 0xFFFF);
            crc ^= (short) (i << 1) & 0xFFFF;// 注意两字节crc
            // 这里最容易漏
        }
        res[0] = (byte) (crc & 0xFF);
        res[1] = (byte) (crc >> 8 & 0xFF);
        return res;
    }

    /**
     * Each byte is widened directly to a char, so 0x00-0x7F map to ASCII. Bytes from 0x80 up are
     * sign-extended into U+FF80-U+FFFF rather than Latin-1.
     */
    public static String byteArrayToAsciiString(byte[] ASCII) {
        if (ASCII == null || ASCII.length == 0) {
            return "";
        }
        StringBuilder answerStringBuilder = new StringBuilder();
        for (byte b : ASCII) {
            answerStringBuilder.append((char) b);
        }
        return answerStringBuilder.toString();
    }

    /**
     * Returns how many of the first checkLen bytes (default charset) can be sent without cutting a
     * character. The prefix is decoded, and trailing chars that do not occur in content, such as a
     * replacement char from a split sequence, are dropped. With UTF-8, "中文" (6 bytes) and checkLen
     * 4 decode to "中" plus a replacement char, so the result is 3.
     */
    public static int getContentLen(String content, int checkLen) {
        byte[] charBytes = content.getBytes();
        if (charBytes.length <= checkLen) return charBytes.length;
        String checkText = new String(charBytes, 0, checkLen);
        int len = checkText.length();
        while (len > 0 && !content.contains(checkText.substring(len - 1, len))) {
            len--;
        }
        return checkText.substring(0, len).getBytes().length;
    }

    /**
     * Reverses getLanguageCode only for 1-13: code 2 gives "tw", and 32, 33, 0 or any other value
     * give "en".
     */
    public static String getLanguage(int language) {
        String lan = "en";
        switch (language) {
            case 1:
                lan = "zh";
                break;
            case 2:
                lan = "tw";
                break;
            case 3:
                lan = "ko";
                break;
            case 4:
                lan = "th";
                break;
            case 5:
                lan = "ja";
                break;
            case 6:
                lan = "es";
                break;
            case 7:
                lan = "fr";
                break;
            case 8:
                lan = "de";
                break;
            case 9:
                lan = "it";
                break;
            case 10:
                lan = "pl";
                break;
            case 11:
                lan = "pt";
                break;
            case 12:
                lan = "ru";
                break;
            case 13:
                lan = "nl";
                break;
        }
        return lan;
    }

    /**
     * 将提醒类型转换为新版提醒类型，未知类型返回 0
     */
    public static byte getNewReminderType(int messageType) {
        // Type 2 becomes 5 and 255 becomes 7; types 1, 3, 4 and 6 keep their value, and type 5
        // yields 0.
        switch (messageType) {
            case 1: {
                return 1;
            }
            case 2: {
                return 5;
            }
            case 3: {
                return 3;
            }
            case 4: {
                return 4;
            }
            case 6: {
                return 6;
            }
            case 255: {
                return 7;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * 新版提醒类型对应到老版提醒类型，未知类型返回 0
     */
    public static byte getOldReminderType(int type) {
        // Type 7 gives -1, which as a byte is 0xFF, the byte form of old type 255; type 5 gives
        // back 2, and 2 or any other value yields 0.
        int result = 0;
        switch (type) {
            case 1:
                result = 1;
                break;
            case 3:
                result = 3;
                break;
            case 4:
                result = 4;
                break;
            case 5:
                result = 2;
                break;
            case 6:
                result = 6;
                break;
            case 7:
                result = -1;
                break;
        }
        return (byte) result;
    }

    /**
     * Little-endian four-byte split, the same bytes as intToByteArray(num, 4).
     */
    public static byte[] intToBytes(int num) {
        byte[] byteNum = new byte[4];
        byteNum[3] = (byte) ((num >> 24) & 0xFF);
        byteNum[2] = (byte) ((num >> 16) & 0xFF);
        byteNum[1] = (byte) ((num >> 8) & 0xFF);
        byteNum[0] = (byte) ((num) & 0xFF);
        return byteNum;
    }

}
