package cn.selnorex.standin;

import cn.selnorex.bluetooth.util.ParseUtil;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The watch's side of the protocol, for {@link WatchStandIn}: it keeps what the app sets and
 * answers reads from that state, holds the records a run seeds (sport, sleep, heart rate,
 * reminders, faces, battery, firmware version), keeps contacts, notifications and weather the app
 * sends, and takes firmware and face images (start, data frames, end with CRC check); a
 * firmware image names the version it installs in its first bytes, which the watch then reports.
 * Settings: id N is read with command N and written with N + 0x20 (0x20..0x3F / 0x40..0x5F).
 */
public final class WatchState {
  static final int DATE_TIME = 0x04, NOTIFICATION = 0x10, SWITCH = 0x29, USER_INFO = 0x2F,
      BATTERY = 0x30, VERSION = 0x31, VERSION_EX = 0x32, WATCH_ID = 0x33, DEVICE_TYPE = 0x34,
      DISPLAY = 0x39, REAL_TIME_HEART_RATE = 0x3A, BIND = 0x60, CHECK_INIT = 0x61, WEATHER = 0x62,
      REMINDER_COUNT = 0x63, REMINDER_GET = 0x64, REMINDER_NEW = 0x65, REMINDER_CHANGE = 0x66,
      REMINDER_DELETE = 0x67, FACE_GET = 0x68, FACE_SET = 0x69, FACE_DELETE = 0x6A, CONTACT = 0x6B,
      DATA_COUNT = 0x6C, SLEEP = 0x6D, SPORT = 0x6E, HEART_RATE = 0x6F, DELETE_DATA = 0x70,
      MACHINE_TIME = 0x72, EXERCISE = 0x78, GPS = 0x79, WATCH_MOVE = 0x73, OTA_START = 0x74, OTA_DATA = 0x75, OTA_END = 0x76;

  /** Read-only values: the watch refuses writes to them. */
  private static final List<Integer> READ_ONLY =
      Arrays.asList(0x21, BATTERY, VERSION, VERSION_EX, WATCH_ID, DEVICE_TYPE, DISPLAY);

  public final Map<Integer, byte[]> settings = new HashMap<>();
  public int switches = 1 << 3;
  public boolean bound;
  /** The NB watch's modem id, answered with the bind. */
  public String imei = "860000000000017";
  public byte[] dateTime, weather;
  public final List<byte[]> sport = new ArrayList<>();
  public final List<byte[]> sleep = new ArrayList<>();
  public final List<byte[]> heartRate = new ArrayList<>();
  public final List<byte[]> exercises = new ArrayList<>();
  public final List<byte[]> positions = new ArrayList<>();
  public final List<byte[]> reminders = new ArrayList<>();
  public final List<Integer> faces = new ArrayList<>();
  public final List<byte[]> contacts = new ArrayList<>();
  public final List<byte[]> notifications = new ArrayList<>();
  /** Images taken whole (CRC right): kind, then the bytes. */
  public final List<byte[]> images = new ArrayList<>();
  /** Setting ids whose writes the watch refuses, as it does read-only ones. */
  public final java.util.Set<Integer> refused = new java.util.HashSet<>();
  /** Set to refuse the next firmware or image transfer. */
  public boolean refuseUpdate;
  private final long[] today = new long[4];
  private ByteArrayOutputStream image;
  private int imageKind, nextFrame;

  public WatchState() {
    set(0x20, 1, 1, 1, 0, 0, 0, 1, 1); // time surface: date, time (1 24h / 2 12h), battery, ...
    set(0x22, 0); // unit: 0 metric
    set(0x23, 0); // calories type
    set(0x24, 2); // shock strength
    set(0x25, 0); // power-off mode
    set(0x26, 3); // brightness
    settings.put(0x27, le(5, 2)); // screen-on seconds
    set(0x28, 5); // snooze minutes
    set(0x2A, 22, 0, 7, 0, 127); // auto sleep
    set(0x2B, 0, 127, 60, 9, 0, 18, 0); // inactivity alert
    set(0x2C, 0, 22, 0, 7, 0); // do not disturb
    set(0x2D, 0, 0); // analog mode
    settings.put(0x2E, concat(le(10000, 4), le(8000, 4), le(300, 4), le(60, 2), le(480, 2)));
    set(BATTERY, 80);
    setText(VERSION, "A0.1-B1.2");
    setText(WATCH_ID, "W000001");
    setText(DEVICE_TYPE, "");
    set(0x35, 0); // usage habits
    set(0x36, 0); // notification text size
    set(0x37, 0); // bank cards
  }

  // --- seeding ---------------------------------------------------------------------------------

  public void set(int id, int... values) {
    byte[] b = new byte[values.length];
    for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
    settings.put(id, b);
  }

  public void setText(int id, String s) {
    settings.put(id, s.getBytes(StandardCharsets.UTF_8));
  }

  public void setBattery(int percent) {
    set(BATTERY, percent);
  }

  public void setFirmwareVersion(String v) {
    setText(VERSION, v);
  }

  public void seedSport(long timeSec, int steps, int calories, int distance, int minutes) {
    today[0] += steps;
    today[1] += calories;
    today[2] += distance;
    today[3] += minutes;
    sport.add(concat(le(timeSec, 4), le(steps, 4), le(calories, 4), le(distance, 4), le(minutes, 2)));
  }

  public void seedSleep(long startSec, long endSec, int deepMin, int lightMin, int awakeMin) {
    sleep.add(concat(le(startSec, 4), le(endSec, 4), le(deepMin, 2), le(lightMin, 2), le(awakeMin, 2)));
  }

  public void seedHeartRate(long timeSec, int bpm) {
    heartRate.add(concat(le(timeSec, 4), new byte[] {(byte) bpm}));
  }

  public void seedExercise(long endSec, int seconds, int distance, int calories) {
    exercises.add(concat(le(endSec, 4), le(seconds, 4), le(distance, 4), le(calories, 4)));
  }

  public void seedPosition(long timeSec, double latitude, double longitude) {
    positions.add(concat(le(timeSec, 4), le(Math.round(latitude * 1e6), 4), le(Math.round(longitude * 1e6), 4)));
  }

  /** A repeating reminder (cycle = week-day mask), on. */
  public void seedReminder(int id, int type, int hour, int min, int cycle, String content) {
    byte[] text = ParseUtil.stringToUnicode(content);
    reminders.add(concat(le(id, 2), new byte[] {(byte) type}, le(0, 2),
        new byte[] {0, 0, (byte) hour, (byte) min, 0, (byte) cycle, 1, (byte) text.length}, text));
  }

  public void seedFace(int crc) {
    faces.add(crc);
  }

  public byte[] setting(int id) {
    return settings.get(id);
  }

  // --- answers ---------------------------------------------------------------------------------

  /** The frames the watch answers one app frame with (none for frames it only takes). */
  public List<byte[]> answer(byte[] f) {
    if (f.length < 6 || (f[0] & 0xFF) != 0x6F || (f[2] & 0xFF) != 0x71 || (f[f.length - 1] & 0xFF) != 0x8F) {
      return Collections.emptyList();
    }
    int cmd = f[1] & 0xFF;
    byte[] p = Arrays.copyOfRange(f, 5, f.length - 1);
    byte[] a = answer(cmd, p);
    return a == null ? Collections.emptyList() : Collections.singletonList(reply(cmd, a));
  }

  private static final byte[] OK = {1}, NO = {0};

  private byte[] answer(int cmd, byte[] p) {
    if (cmd == SWITCH) return le(switches, 4);
    if (cmd == SWITCH + 0x20) {
      int bit = 1 << (p[0] & 0xFF);
      switches = p[1] == 1 ? switches | bit : switches & ~bit;
      return concat(OK, le(switches, 4));
    }
    if (cmd == 0x21) { // time format, unit, date format
      return new byte[] {settings.get(0x20)[1], settings.get(0x22)[0], settings.get(0x20)[0]};
    }
    if (cmd == DISPLAY) return display();
    if (cmd == VERSION_EX) return settings.get(VERSION);
    if (cmd >= 0x20 && cmd < 0x40) return settings.get(cmd);
    if (cmd >= 0x40 && cmd < 0x60) {
      int id = cmd - 0x20;
      if (READ_ONLY.contains(id) || refused.contains(id)) return NO;
      byte[] old = settings.get(id);
      if (id == 0x20 && old != null) { // 255 keeps that item
        p = p.clone();
        for (int i = 0; i < p.length && i < old.length; i++) if ((p[i] & 0xFF) == 255) p[i] = old[i];
      }
      settings.put(id, p);
      return OK;
    }
    switch (cmd) {
      case DATE_TIME:
        dateTime = p;
        return OK;
      case NOTIFICATION:
        notifications.add(p);
        return OK;
      case BIND:
        bound = true;
        return concat(OK, settings.get(WATCH_ID), new byte[1], settings.get(VERSION), new byte[1],
            settings.get(DEVICE_TYPE), new byte[1], imei.getBytes(StandardCharsets.UTF_8));
      case CHECK_INIT:
        return bound ? OK : NO;
      case WEATHER:
        weather = p;
        return OK;
      case REMINDER_COUNT:
        return new byte[] {(byte) reminders.size()};
      case REMINDER_GET:
        return (p[0] & 0xFF) < reminders.size() ? reminders.get(p[0] & 0xFF) : NO;
      case REMINDER_NEW:
        reminders.add(p);
        return OK;
      case REMINDER_CHANGE: {
        int oldLen = 13 + (p[12] & 0xFF);
        int i = reminderIndex(id(p, 0));
        if (i < 0) return NO;
        reminders.set(i, Arrays.copyOfRange(p, oldLen, p.length));
        return OK;
      }
      case REMINDER_DELETE: {
        int i = reminderIndex(id(p, 0));
        if (i < 0) return NO;
        reminders.remove(i);
        return OK;
      }
      case FACE_GET: { // type 0: the slot from 1, 0 when it has the face; type 1 (WBT21): the slot from 1, all ones
        int crc = id(p, 1);
        if (p[0] == 0) return le(faces.contains(crc) ? 0 : faces.size() + 1, 4);
        return faces.contains(crc) ? le(0xFFFFFFFFL, 4) : le(faces.size() + 1, 4);
      }
      case FACE_SET: {
        int crc = id(p, 2);
        if (!faces.contains(crc)) faces.add(crc);
        int slot = faces.indexOf(crc);
        return concat(OK, le(slot, 4), le(0x100000 + slot * 0x10000, 4));
      }
      case FACE_DELETE:
        return faces.remove((Integer) id(p, 2)) ? OK : NO;
      case CONTACT:
        contacts.add(p);
        return OK;
      case DATA_COUNT:
        return concat(le(sport.size(), 2), le(sleep.size(), 2), le(heartRate.size(), 2),
            le(exercises.size(), 2), le(positions.size(), 2));
      case SPORT:
        return record(sport, p);
      case SLEEP:
        return record(sleep, p);
      case HEART_RATE:
        return record(heartRate, p);
      case EXERCISE:
        return record(exercises, p);
      case GPS:
        return record(positions, p);
      case DELETE_DATA: // 01: sport records only
        sport.clear();
        if (p.length > 0 && p[0] == 1) return OK;
        sleep.clear();
        heartRate.clear();
        exercises.clear();
        positions.clear();
        return OK;
      case MACHINE_TIME:
      case WATCH_MOVE:
        return OK;
      case OTA_START:
        if (refuseUpdate) return NO;
        imageKind = p[0];
        image = new ByteArrayOutputStream();
        nextFrame = 0;
        return OK;
      case OTA_DATA:
        if (image == null || id(p, 0) != nextFrame) return NO;
        nextFrame++;
        image.write(p, 2, p.length - 2);
        return OK;
      case OTA_END: {
        if (image == null) return NO;
        byte[] img = image.toByteArray();
        image = null;
        if (!Arrays.equals(ParseUtil.getApolloCrcCheck(img), p)) return NO;
        images.add(concat(new byte[] {(byte) imageKind}, img));
        if (imageKind == 1 || imageKind == 2) { // the main firmware (apollo, nordic) names its version first
          int end = 0;
          while (end < img.length && img[end] != 0) end++;
          if (end > 0 && end < img.length) setText(VERSION, new String(img, 0, end, StandardCharsets.UTF_8));
        }
        return OK;
      }
      default:
        return null; // 0xEF / 0xD0 answers of the app to the watch's own frames
    }
  }

  /** Today's totals the watch shows (steps, calories, distance, sport minutes); clearing stored records keeps them. */
  private byte[] display() {
    return concat(le(today[0], 4), le(today[1], 4), le(today[2], 4), le(today[3], 4));
  }

  private static byte[] record(List<byte[]> list, byte[] p) {
    int i = id(p, 0);
    return i < list.size() ? list.get(i) : null;
  }

  private int reminderIndex(int id) {
    for (int i = 0; i < reminders.size(); i++) if (id(reminders.get(i), 0) == id) return i;
    return -1;
  }

  private static int id(byte[] b, int at) {
    return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
  }

  static byte[] le(long v, int n) {
    return ParseUtil.longToByteArray(v, n);
  }

  static byte[] concat(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] b : parts) out.write(b, 0, b.length);
    return out.toByteArray();
  }

  static byte[] reply(int cmd, byte[] payload) {
    return concat(new byte[] {0x6F, (byte) cmd, (byte) 0x80}, le(payload.length, 2), payload,
        new byte[] {(byte) 0x8F});
  }

  /** A frame from the watch with these payload bytes. */
  static byte[] frame(int cmd, int... payload) {
    byte[] b = new byte[payload.length];
    for (int i = 0; i < b.length; i++) b[i] = (byte) payload[i];
    return reply(cmd, b);
  }
}
