package cn.selnorex.common.model

import java.io.Serializable

/** Today's totals the share screen shows: steps, distance (m), active minutes, last heart rate, calories. */
class ShareAllInfo(var step: Int, var distance: Int, var sportTime: Int, var heart: Int, var calories: Long) : Serializable
