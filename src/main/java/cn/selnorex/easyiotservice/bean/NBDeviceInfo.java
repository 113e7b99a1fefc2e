/*
 * Holds the fields sent when the watch is registered or updated in the NB cloud. Nothing reads the
 * fields one by one: EasyIotNetRequestService turns the whole object into the request body with
 * Gson, so each private field name becomes the JSON key and only setters are needed.
 */
package cn.selnorex.easyiotservice.bean;

/** The NB watch as the NB-IoT cloud registers it: devSerial is the IMEI, name the watch id. */
public class NBDeviceInfo {
    private String connectPointId;
    private String deviceType;
    private String devSerial;
    private String endUserInfo;
    private String endUserName;
    private String name;
    /**
     * The primitive doubles are always serialized, as 0.0 when never set, while String fields left
     * null are dropped by Gson's default settings.
     */
    private double latitude;
    private double longitude;
    private String location;

    public void setConnectPointId(String connectPointId) {
        this.connectPointId = connectPointId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDevSerial(String devSerial) {
        this.devSerial = devSerial;
    }

    public void setEndUserInfo(String endUserInfo) {
        this.endUserInfo = endUserInfo;
    }

    public void setEndUserName(String endUserName) {
        this.endUserName = endUserName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
