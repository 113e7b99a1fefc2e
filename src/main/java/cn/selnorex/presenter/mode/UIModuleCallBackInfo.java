package cn.selnorex.presenter.mode;

import java.util.List;

import cn.selnorex.bluetooth.mode.WeatherBT;
import cn.selnorex.ota.mode.OTAPathVersion;
import cn.selnorex.presenter.interfaces.PVBluetoothCallback;

/**
 * A message between the app's modules, posted on EventBus: its type says what happened
 * ("MSG_TYPE_SYNC_SUCCESS", "MSG_TYPE_UPDATE_NB_WEATHER", ...), the other fields carry its data.
 */
public class UIModuleCallBackInfo {
    public String msgType;
    /** MSG_TYPE_UPDATE_NB_WEATHER: the city and its days' weather for the NB watch. */
    public String city;
    public List<WeatherBT> weatherBTList;
    /** MSG_TYPE_NEW_VERSION: the firmware on the server. */
    public String serverVersion;
    public OTAPathVersion otaPathVersion;
    /** MSG_TYPE_SYNC_SUCCESS: the watch command that finished. */
    public PVBluetoothCallback.BluetoothCommandType bluetoothCommandType;

    public UIModuleCallBackInfo(String msgType) {
        this.msgType = msgType;
    }

    public UIModuleCallBackInfo(String msgType, String city, List<WeatherBT> weatherBTList) {
        this.msgType = msgType;
        this.city = city;
        this.weatherBTList = weatherBTList;
    }
}
