package cn.selnorex.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.BaseUI;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app under Robolectric as a phone would: launches the manifest's launcher activity,
 * plays the welcome clip to its end (ShadowVideoView only keeps the listeners, so they are called
 * here with a prepared MediaPlayer), follows startActivity to the next activity, and describes
 * the screen MainActivity shows.
 */
final class AppDriver {
  private ActivityController<? extends Activity> current;

  Activity activity() {
    return current == null ? null : current.get();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static void idleFor(Duration d) {
    shadowOf(Looper.getMainLooper()).idleFor(d);
  }

  /** The second secondsAgo before now, but not before today's midnight: a record seeded there is today's at any hour. */
  static long today(long secondsAgo) {
    java.util.Calendar midnight = java.util.Calendar.getInstance();
    cn.selnorex.presenter.util.TimeUtil.INSTANCE.resetDayStart(midnight);
    return Math.max(midnight.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000 - secondsAgo);
  }

  /** Sends a request through PServer and waits for its answer: the request type, or the failure code. */
  static Object await(java.util.function.Consumer<cn.selnorex.presenter.interfaces.PVServerCallback> request)
      throws InterruptedException {
    java.util.concurrent.atomic.AtomicReference<Object> answer = new java.util.concurrent.atomic.AtomicReference<>();
    request.accept(new cn.selnorex.presenter.interfaces.PVServerCallback() {
      @Override public void onSuccess(RequestType type) { answer.set(type); }
      @Override public void onSuccess(cn.selnorex.server.mode.base.BaseResponse response, RequestType type) { answer.set(type); }
      @Override public void onSuccess(Object o, RequestType type) { answer.set(type); }
      @Override public void onFail(RequestType type, int code, String message) { answer.set(code); }
      @Override public void onFail(RequestType type, String message) { answer.set(message); }
    });
    long end = System.currentTimeMillis() + 40000;
    while (answer.get() == null && System.currentTimeMillis() < end) {
      idle();
      Thread.sleep(10);
    }
    return answer.get();
  }

  /** A fresh account on the server replacement, signed up, its session kept for auto log-in. */
  static void signUp(String prefix) throws InterruptedException {
    String email = prefix + System.nanoTime() + "@example.com";
    org.junit.Assert.assertEquals(cn.selnorex.presenter.interfaces.PVServerCallback.RequestType.REGISTER,
        await(cb -> cn.selnorex.presenter.implement.PServer.INSTANCE.register(email, "secret1", 111, cb)));
    cn.selnorex.presenter.implement.PSP.INSTANCE.setAutoLogin(true);
  }

  /** A watch bound to the account as the bind flow leaves it: on the phone and on the server. */
  static void bindWatch(String type, String watchId, String version, String mac) throws InterruptedException {
    cn.selnorex.presenter.implement.PSP.INSTANCE.setDeviceType(type);
    cn.selnorex.presenter.implement.PSP.INSTANCE.setWatchID(watchId);
    cn.selnorex.presenter.implement.PSP.INSTANCE.setDeviceVersion(version);
    cn.selnorex.presenter.implement.PSP.INSTANCE.setMAC(mac);
    org.junit.Assert.assertEquals(cn.selnorex.presenter.interfaces.PVServerCallback.RequestType.UPLOAD_DEVICE_VERSION,
        await(cb -> cn.selnorex.presenter.implement.PServer.INSTANCE.uploadDeviceVersion(cb)));
  }

  /** Launcher activity, then the clip and every activity it leads to, until the screen settles. */
  Activity start() {
    Context app = RuntimeEnvironment.getApplication();
    // a phone's storage: 4 GB free on the cache partition (Robolectric reports none by default)
    ShadowStatFs.registerStats(app.getCacheDir(), 4 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
    show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    for (int hop = 0; hop < 4; hop++) {
      playVideos();
      Intent next = shadowOf(activity()).getNextStartedActivity();
      if (next == null || next.getComponent() == null
          || !next.getComponent().getPackageName().equals(app.getPackageName())) {
        break;
      }
      ActivityController<? extends Activity> old = current;
      show(next);
      if (old.get().isFinishing()) {
        old.pause().stop().destroy();
      }
    }
    idle();
    return activity();
  }

  /** Closes the current activity as leaving the app does (its onDestroy lets the screens go). */
  void stop() {
    if (current != null && !current.get().isDestroyed()) {
      current.pause().stop().destroy();
    }
    // the app's record exchange with the server ends with its test, not in the next one
    awaitRecordExchange();
  }

  /** Waits for the app's record upload and download threads (NetUploadCache, NetDownloadCache) to end. */
  static void awaitRecordExchange() {
    try {
      for (String name : new String[] {"NetUploadCache.isUploading", "NetDownloadCache.isDownloading"}) {
        java.lang.reflect.Field busy = Class.forName("cn.selnorex.presenter.logic." + name.split("\\.")[0]).getDeclaredField(name.split("\\.")[1]);
        busy.setAccessible(true);
        for (long end = System.currentTimeMillis() + 10000; busy.getBoolean(null) && System.currentTimeMillis() < end; ) Thread.sleep(10);
      }
    } catch (ReflectiveOperationException | InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  private void playVideos() {
    for (VideoView v : find(activity().getWindow().getDecorView(), VideoView.class)) {
      ShadowVideoView sv = shadowOf(v);
      if (sv.getVideoURIString() == null) continue;
      MediaPlayer mp = preparedPlayer(Uri.parse(sv.getVideoURIString()));
      if (sv.getOnPreparedListener() != null) sv.getOnPreparedListener().onPrepared(mp);
      idle();
      if (sv.getOnCompletionListener() != null) sv.getOnCompletionListener().onCompletion(mp);
      idle();
    }
  }

  private static MediaPlayer preparedPlayer(Uri uri) {
    Context app = RuntimeEnvironment.getApplication();
    ShadowMediaPlayer.addMediaInfo(
        DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
    MediaPlayer mp = new MediaPlayer();
    try {
      mp.setDataSource(app, uri);
      mp.prepare();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return mp;
  }

  @SuppressWarnings("unchecked")
  private void show(Intent intent) {
    try {
      Class<? extends Activity> cls =
          (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      current = Robolectric.buildActivity(cls, intent).setup();
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
    idle();
  }

  /** The current screen's id and the texts the window shows (title bar, screen, bottom bar). */
  static String describe(Activity activity) {
    BaseUI ui = UIManager.INSTANCE.getCurrentUI();
    StringBuilder s = new StringBuilder("screen: ").append(ui == null ? "none" : ui.getID()).append('\n');
    for (TextView t : find(activity.getWindow().getDecorView(), TextView.class)) {
      CharSequence text = t.getText();
      if (!t.isShown() || text == null || text.length() == 0) continue;
      s.append("  text");
      if (t.getId() != View.NO_ID) {
        try {
          s.append(" @id/").append(t.getResources().getResourceEntryName(t.getId()));
        } catch (RuntimeException ignored) {
          // a generated id
        }
      }
      s.append(": ").append(text).append('\n');
    }
    return s.toString();
  }

  static <T extends View> List<T> find(View v, Class<T> type) {
    List<T> out = new ArrayList<>();
    if (v != null) collect(v, type, out);
    return out;
  }

  private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
    if (type.isInstance(v)) out.add(type.cast(v));
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), type, out);
    }
  }
}
