/*
 * Merges and averages heart-rate detail strings, and tests whether a timestamp falls on today's
 * date. A detail string is a list of comma-separated "key&value" pairs. combineNewHeartRateDetail
 * parses both strings into maps, puts the rounded-up average into each pair whose key appears in
 * both strings, and appends the pairs whose keys appear only in the new string. countHeartRateAvg
 * returns the truncated integer mean of all values. isCurrentDay formats the timestamp and the
 * current time as yyyy-MM-dd and compares the two strings.
 */
package cn.selnorex.db.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBUtil {



    /**
     * An empty or null original returns newDetail unchanged. Within one string, a repeated key
     * keeps its last value because of the map put. A pair without "&" or with a non-numeric value
     * throws instead of being skipped.
     */
    public static String combineNewHeartRateDetail(String originalDetail, String newDetail) {
        String combineHeartRateDetail;
        if (!TextUtils.isEmpty(originalDetail)) {
            Map<String, Integer> newHeartRateMap = new HashMap<>();
            Map<String, Integer> originalHeartRateMap = new HashMap<>();
            String[] originalStrings = originalDetail.split(",");
            for (String originalString : originalStrings) {
                String[] splitDetailInfo = originalString.split("&");
                originalHeartRateMap.put(splitDetailInfo[0], Integer.parseInt(splitDetailInfo[1]));
            }
            String[] newInfo = newDetail.split(",");
            for (String newString : newInfo) {
                String[] splitDetailInfo = newString.split("&");
                newHeartRateMap.put(splitDetailInfo[0], Integer.parseInt(splitDetailInfo[1]));
            }
            // HashMap iteration order decides the order in which new keys are appended.
            for (Map.Entry<String, Integer> newMap : newHeartRateMap.entrySet()) {
                String key = newMap.getKey();

                int value = newMap.getValue();

                if (originalHeartRateMap.containsKey(key)) {
                    int originalRate = originalHeartRateMap.get(key);
                    int sum = value + originalRate;
                    // The average rounds half up for non-negative sums: 70 and 75 give sum 145,
                    // then 72 + 1 = 73.
                    int avg = (int) (sum / 2 + sum % 2);
                    // The lookarounds require a comma or a string end on both sides, so the pair
                    // "1&70" is not matched inside "11&70" or "1&705". Every whole occurrence of
                    // that exact pair is rewritten.
                    combineHeartRateDetail = originalDetail.replaceAll("(?<![^,])" + Pattern.quote(key + "&" + originalRate) + "(?![^,])", Matcher.quoteReplacement(key + "&" + avg));
                    originalDetail = combineHeartRateDetail;
                } else {
                    // The pair is added with a trailing comma and no leading one, directly after
                    // the existing text.
                    originalDetail += key + "&" + value + ",";
                }
            }
            return originalDetail;
        }
        return newDetail;
    }

    /**
     * Integer division truncates: values 70 and 75 give 145 / 2 = 72. An entry without a value
     * after "&" throws rather than being skipped.
     */
    public static int countHeartRateAvg(String detail) {
        String[] originalStrings = detail.split(",");
        int avg = 0;
        int count = 0;
        int sum = 0;
        for (String originalString : originalStrings) {
            String[] splitDetailInfo = originalString.split("&");
            count++;
            sum += Integer.parseInt(splitDetailInfo[1]);
        }

        if (count != 0) {
            avg = sum / count;
        }
        return avg;
    }


    /**
     * 是否是当天
     *
     * @param timeStampSec 秒或者毫秒的时间戳
     */
    public static boolean isCurrentDay(long timeStampSec) {
        Locale locale = Locale.getDefault();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
        long temp = timeStampSec;
        String timeString10 = temp + "";
        // A value of ten digits or fewer is treated as seconds and scaled to milliseconds. For
        // example, 1700000000 becomes 1700000000000, while a 13-digit millisecond value is left as
        // is.
        if (timeString10.length() <= 10) {
            temp *= 1000;
        }

        // DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds, so the
        // long is boxed and formatted directly.
        String spNowStr = simpleDateFormat.format(temp);
        String currStr = simpleDateFormat.format(new Date());
        return currStr.equals(spNowStr);
    }
}
