/*
 * Stores one chart point as a timestamp and an average, with highest and lowest averages
 * defaulting to 0. toString leaves those two out.
 */
package cn.selnorex.common.model

/**
 * Description: 活动详细图表各点纵轴的Bean
 */

class ActivityDetailPoint(var timeStamp: Long, var avg: Float, var highestAvg: Float = 0f, var lowestAvg: Float = 0f) {

    override fun toString(): String {
        return "ActivityDetailPoint{" +
                "timeStamp=" + timeStamp +
                ", avg=" + avg +
                '}'
    }
}
