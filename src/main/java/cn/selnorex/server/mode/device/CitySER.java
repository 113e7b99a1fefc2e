package cn.selnorex.server.mode.device;

/** One place the city search found: path is the full name ("City, Region, Country"). */
public class CitySER {
    public String place_id;
    public String description;
    public String path;

    @Override
    public String toString() {
        return "CitySER{place_id='" + place_id + "', description='" + description + "', path='" + path + "'}";
    }
}
