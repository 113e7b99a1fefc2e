package cn.selnorex.ota.mode;

import java.util.Arrays;

/**
 * The local files of one firmware update (empty: that part is not updated) and the text that
 * identifies the set (filesStr).
 */
public class OTAPathVersion {
    public String apolloPath = "";
    public String nordicPath = "";
    public String touchPanelPath = "";
    public String heartRatePath = "";
    public String freeScalePath = "";
    public String[] picturePathArray;
    public String filesStr = "";

    @Override
    public String toString() {
        return "OTAPathVersion{apollo=" + apolloPath + ", nordic=" + nordicPath + ", touchPanel=" + touchPanelPath
                + ", heartRate=" + heartRatePath + ", freeScale=" + freeScalePath + ", pictures="
                + Arrays.toString(picturePathArray) + ", files=" + filesStr + "}";
    }
}
