// Stand-in for the hand-detection SDK's result interface (cn.selnorex.interfaces), which no
// registry serves; see DynamicTimeSDK.
package cn.selnorex.interfaces;

/** result -2: no red dot found; 1: a hand is off by a step; 2: found, arr = {hourAngle, minuteAngle}. */
public interface ResultCallBack {
    void onResult(int result, Object[] arr);
}
