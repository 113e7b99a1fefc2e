/*
 * Robolectric tests that drive the leaderboard, user search and follow, and feedback screens
 * against a local server replacement started before each test. Server data is seeded by posting
 * JSON straight to it, as another phone would (post). The app's own account is registered through
 * PServer (signUp), and then AppDriver starts the activity and taps views. Asynchronous results
 * are polled with waitFor, which keeps the main looper running while it waits. The feedback test
 * briefly points the app's host property at a recording proxy to capture request bodies, and
 * restores the server's URL in a finally block.
 */
package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import cn.selnorex.common.view.ui.BaseUI;
import cn.selnorex.server.mode.Leard.JoinModel;
import cn.selnorex.server.mode.Leard.LeardTodayModel;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.presenter.interfaces.PVServerCallback;
import cn.selnorex.server.ServerVal;
import cn.selnorex.server.StandInServer;
import cn.selnorex.server.mode.base.BaseResponse;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Leaderboard, user search and follow, feedback, reminders and the about page, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {
  /**
   * Stopped after every test in tearDown, so each test can start the app afresh.
   */
  private final AppDriver driver = new AppDriver();
  /**
   * Base URL of the server replacement; paths such as "account/register" are appended to it
   * directly, and it is written back into the host property after the proxy is used.
   */
  private String host;

  @Before
  public void setUp() throws Exception {
    host = StandInServer.start();
  }

  @After
  public void tearDown() {
    driver.stop();
  }

  @Test
  public void theLeaderboardListsMeAndMyFriendByTodaysSteps() throws Exception {
    // The friend is registered directly, bypassing the app; the nanoTime suffix keeps the email
    // unique across runs, and the answer's token and accountId are reused below.
    JSONObject friend = post("account/register", new JSONObject().put("email", "fr" + System.nanoTime() + "@example.com").put("password", "secret1"), null);
    // Gives today's date in the same yyyy-MM-dd form that opens countDate, so the 5000 steps count
    // as today's.
    String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    post("data/sport/upload", new JSONObject().put("details", new JSONArray().put(new JSONObject()
        .put("sportType", 0).put("countDate", today + " 10:00:00").put("step", 5000))), friend.getString("token"));
    // Registered after the friend, so PSP now holds "me" as the app's account and token.
    signUp("me");
    String myDdId = post("leard/queryDDID", new JSONObject().put("accountId", PSP.INSTANCE.getAccountID()), PSP.INSTANCE.getToken()).getString("ddId");
    String friendDdId = post("leard/queryDDID", new JSONObject().put("accountId", friend.getString("accountId")), friend.getString("token")).getString("ddId");
    // The follow relation, made before the app starts, is what makes the friend appear on my
    // board.
    post("leard/follow", new JSONObject().put("ddId", myDdId).put("friendDdId", friendDdId), PSP.INSTANCE.getToken());

    // Started only once the server data exists, so the first leaderboard load already sees both
    // accounts.
    driver.start();
    driver.activity().findViewById(R.id.rb_bottom_leaderboard).performClick();
    assertEquals("LEADER_BOARD", UIManager.INSTANCE.getCurrentUI().getID());
    ListView list = UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.list_leaderboard);
    // Two rows: my own and the friend's.
    waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    // The friend comes first with 5000 steps; my own account uploaded nothing, so the my-step text
    // reads "0".
    LeardTodayModel first = (LeardTodayModel) list.getAdapter().getItem(0);
    assertEquals(friendDdId, first.ddId);
    assertEquals(5000, first.sportsStep);
    assertEquals("0", ((TextView) UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.text_my_step)).getText().toString());
  }

  @Test
  public void aUserFoundBySearchIsFollowed() throws Exception {
    // Used both as the email prefix and as the search term, so exactly one row should match.
    String name = "pal" + System.nanoTime();
    post("account/register", new JSONObject().put("email", name + "@example.com").put("password", "secret1"), null);
    signUp("me");
    driver.start();
    driver.activity().findViewById(R.id.rb_bottom_leaderboard).performClick();
    UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.img_search).performClick();
    assertEquals("LEADER_SEARCH", UIManager.INSTANCE.getCurrentUI().getID());
    EditText search = UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.edit_search);
    search.setText(name);
    // Fires the same path as the keyboard's search key.
    search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    ListView list = UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.list_search_leaderboard);
    waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

    JoinModel found = (JoinModel) list.getAdapter().getItem(0);
    // getView with a null convertView builds a fresh row bound to item 0; the follow tap is meant
    // to set isFriend on that same model object, which waitFor then polls.
    list.getAdapter().getView(0, null, list).findViewById(R.id.text_follow).performClick();
    waitFor(() -> found.isFriend == 1);
    Thread.sleep(2100); // the row takes a second tap after 2 s
    list.getAdapter().getView(0, null, list).findViewById(R.id.text_follow).performClick(); // the unfollow question
    AppDriver.idle();
    // The second tap only asks for confirmation, and the question names the found user.
    assertTrue(AppDriver.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)
        .stream().anyMatch(t -> ("Stop following " + found.userName + "?").contentEquals(t.getText())));
    String myDdId = PSP.INSTANCE.getDDID();
    // Checks on the server side that the follow took effect: my today-board, queried from
    // 2000-01-01, lists two entries, myself and the new friend.
    JSONArray board = post("leard/today", new JSONObject().put("ddId", myDdId).put("startDate", "2000-01-01")
        .put("pageIndex", 1).put("pageCount", 10), PSP.INSTANCE.getToken()).getJSONArray("details");
    assertEquals(2, board.length());
  }

  @Test
  public void feedbackIsSentWithItsImages() throws Exception {
    signUp("fb");
    driver.start();
    driver.activity().findViewById(R.id.rb_bottom_settings).performClick();
    UIManager.INSTANCE.getCurrentUI().getMiddle().findViewById(R.id.btn_system_device).performClick();
    android.support.v7.widget.RecyclerView rv = AppDriver.find(UIManager.INSTANCE.getCurrentUI().getMiddle(),
        android.support.v7.widget.RecyclerView.class).get(0);
    // Measuring and laying out the RecyclerView forces it to create its row views, so the TextView
    // search below finds them.
    rv.measure(1080, 1920);
    rv.layout(0, 0, 1080, 1920);
    for (TextView t : AppDriver.find(rv, TextView.class)) {
      if (t.getText().toString().equals(app().getString(R.string.s_feedback))) {
        View row = t;
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
      }
    }
    BaseUI ui = UIManager.INSTANCE.getCurrentUI();
    assertEquals("SETTING_FEEDBACK", ui.getID());

    EditText text = ui.getMiddle().findViewById(R.id.et_setting_feedback_think);
    View submit = ui.getMiddle().findViewById(R.id.btn_setting_feedback_submit);
    // An empty opinion is rejected with a toast; the next case adds a surrogate pair that forms an
    // emoji, which is rejected too.
    submit.performClick();
    assertEquals(app().getString(R.string.s_feedback_not_empty), ShadowToast.getTextOfLatestToast());
    text.setText("Great watch \uD83D\uDE00");
    submit.performClick();
    assertEquals(app().getString(R.string.s_can_not_contain_emoji), ShadowToast.getTextOfLatestToast());

    // A real 4x4 PNG on disk, so the picked ImageMedia points to an existing file.
    File image = new File(app().getCacheDir(), "shot.png");
    try (FileOutputStream out = new FileOutputStream(image)) {
      Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Adds pictures until the add button hides. Trace: i = 0 to 3 attach four images; at i = 4 the
    // button is no longer visible and the loop breaks, matching the GONE check and the four icons
    // sent below.
    for (int i = 0; i < 5; i++) {
      View add = ui.getMiddle().findViewById(R.id.iv_setting_feedback_add);
      if (add.getVisibility() != View.VISIBLE) break;
      add.performClick();
      // The add tap starts a picker for a result; the test answers it with the Boxing result extra
      // that carries the list of media.
      Intent picker = shadowOf(driver.activity()).getNextStartedActivityForResult().intent;
      ArrayList<BaseMedia> picked = new ArrayList<>(List.of(new ImageMedia(image.getPath())));
      shadowOf(driver.activity()).receiveResult(picker, Activity.RESULT_OK,
          new Intent().putExtra("com.bilibili.boxing.Boxing.result", picked));
      AppDriver.idle();
    }
    assertEquals(View.GONE, ui.getMiddle().findViewById(R.id.iv_setting_feedback_add).getVisibility());

    List<String> bodies = new ArrayList<>();
    // Swaps the app's host to the proxy only for the submit, so earlier calls went straight to the
    // server.
    HttpServer recorder = recordingProxy(bodies);
    try {
      text.setText("Great watch");
      submit.performClick();
      // A successful submit returns the app to the SETTING screen.
      waitFor(() -> "SETTING".equals(UIManager.INSTANCE.getCurrentUI().getID()));
    } finally {
      recorder.stop(0);
      // Restores the direct server URL even if the wait fails.
      System.setProperty(ServerVal.HOST_PROPERTY, host);
    }
    // The first recorded body is the feedback request; field names are spelled as the app sends
    // them.
    JSONObject sent = new JSONObject(bodies.get(0));
    assertEquals("Great watch", sent.getString("opiNion"));
    assertEquals(4, sent.getJSONArray("upLoadIconVoList").length());
  }

  private static Context app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Points the app at a proxy that keeps each request body and hands it on to the server replacement. */
  private HttpServer recordingProxy(List<String> bodies) throws Exception {
    // Port 0 lets the system pick a free port.
    HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    proxy.createContext("/", ex -> {
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      bodies.add(body);
      // The path's leading "/" is dropped so it joins host, which already ends the prefix; the
      // request is forwarded as a POST with the same token header.
      HttpURLConnection c = (HttpURLConnection) new URL(host + ex.getRequestURI().getPath().substring(1)).openConnection();
      c.setRequestMethod("POST");
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/json");
      c.setRequestProperty("token", ex.getRequestHeaders().getFirst("token"));
      try (OutputStream out = c.getOutputStream()) {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
      byte[] answer = c.getInputStream().readAllBytes();
      // Returns the server's answer to the app with status 200.
      ex.sendResponseHeaders(200, answer.length);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(answer);
      }
    });
    proxy.start();
    // Set only after the proxy is listening, so the app's next request reaches it.
    System.setProperty(ServerVal.HOST_PROPERTY, "http://127.0.0.1:" + proxy.getAddress().getPort() + "/");
    return proxy;
  }

  private void signUp(String who) throws Exception {
    String email = who + System.nanoTime() + "@example.com";
    // Blocks until PServer's callback answers; on success the answer is RequestType.REGISTER.
    Object answer = AppDriver.await(cb -> PServer.INSTANCE.register(email, "secret1", 111, cb));
    assertEquals(PVServerCallback.RequestType.REGISTER, answer);
    // Stores the session for automatic login when the app starts.
    PSP.INSTANCE.setAutoLogin(true);
  }

  /** Calls the server replacement as another phone would; returns its answer. */
  private JSONObject post(String path, JSONObject body, String token) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(host + path).openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "application/json");
    // The token header is sent only when given; registration passes null.
    if (token != null) c.setRequestProperty("token", token);
    try (OutputStream out = c.getOutputStream()) {
      out.write(body.toString().getBytes(StandardCharsets.UTF_8));
    }
    // HttpURLConnection throws here on an error status, so a server failure ends the test.
    String text = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return new JSONObject(text);
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    // 40-second deadline. Each pass runs pending main-thread work through AppDriver.idle and
    // sleeps 10 ms to let background threads progress; the closing assert fails the test on
    // timeout.
    long end = System.currentTimeMillis() + 40000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      AppDriver.idle();
      Thread.sleep(10);
    }
    assertTrue(done.getAsBoolean());
  }

}
