package cn.selnorex.presenter.mode;

/**
 * A message between the app's modules, posted on EventBus: its type says what happened
 * ("MSG_TYPE_SYNC_SUCCESS", "MSG_TYPE_UPDATE_NB_WEATHER", ...), the other fields carry its data.
 */
public class UIModuleCallBackInfo {
    public String msgType;
    public String city;
    public String serverVersion;

    public UIModuleCallBackInfo(String msgType) {
        this.msgType = msgType;
    }
}
