package cn.selnorex.common.view.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import cn.selnorex.common.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The wheel picker of the settings dialogs: a drag picks the value it stops on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelLinearLayoutTest {

  @Test
  public void draggingTheWheelPicksTheValueItStopsOn() {
    WheelLinearLayout wheels = new WheelLinearLayout(RuntimeEnvironment.getApplication(),
        Robolectric.buildAttributeSet().build());
    List<String> minutes = Arrays.asList("1", "2", "3", "4", "5", "6");
    wheels.setData(null, 0, minutes, 1, null, 0);
    List<String> picked = new ArrayList<>();
    wheels.setOnWheelStatusClickListener((v, id, text) -> picked.add(id + ":" + text));

    View center = wheels.findViewById(R.id.wv_center);
    center.layout(0, 0, 100, 500); // five rows of 100 px
    long t = SystemClock.uptimeMillis();
    center.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
    center.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 150, 0));
    center.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 150, 0));

    // Up by two and a half rows from "2": two rows move, the half snaps back.
    assertEquals(Arrays.asList("3:4"), picked);
  }
}
