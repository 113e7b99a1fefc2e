/*
 * Holds one averaged heart-rate record, as returned in the details list of GetAvgHeartRateDataNet:
 * its date, average, minimum and maximum, detail count, creation time and an untyped flag. The
 * constructor sets every field and toString prints them all.
 */
package cn.selnorex.server.mode.sport;

public class AvgHeartRateSER {
    public String countDate;
    public float heartRate;
    public int heartMin = 0;
    public int heartMax = 0;
    public int detailsNum;
    public String createTime;
    public Object flag;

    public AvgHeartRateSER(String countDate, float heartRate, int heartMin, int heartMax,
                           int detailsNum, String createTime, Object flag) {
        this.countDate = countDate;
        this.heartRate = heartRate;
        this.heartMin = heartMin;
        this.heartMax = heartMax;
        this.detailsNum = detailsNum;
        this.createTime = createTime;
        this.flag = flag;
    }

    /**
     * String fields are printed inside single quotes and numbers and flag without them, so a null
     * countDate appears as 'null'.
     */
    @Override
    public String toString() {
        return "AvgHeartRateSER{" +
                "countDate='" + countDate + '\'' +
                ", heartRate=" + heartRate +
                ", heartMin=" + heartMin +
                ", heartMax=" + heartMax +
                ", detailsNum=" + detailsNum +
                ", createTime='" + createTime + '\'' +
                ", flag=" + flag +
                '}';
    }
}
