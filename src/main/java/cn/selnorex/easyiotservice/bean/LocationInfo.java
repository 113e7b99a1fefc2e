package cn.selnorex.easyiotservice.bean;

/** Where the NB watch was last located; NBSharedDataService keeps it as JSON. */
public class LocationInfo {
    private double latitude;
    private double longtitude;
    private String address;

    public LocationInfo(double latitude, double longtitude, String address) {
        this.latitude = latitude;
        this.longtitude = longtitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public String getAddress() {
        return address;
    }
}
