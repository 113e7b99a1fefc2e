package cn.selnorex.common.model

import java.io.Serializable

/** An SOS emergency contact (server id, name, phone number), kept as JSON in preferences. */
class EmergencyInfo(var id: Int, var name: String?, var phoneNum: String?) : Serializable
