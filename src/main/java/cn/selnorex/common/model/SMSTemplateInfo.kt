package cn.selnorex.common.model

import java.io.Serializable

/** An SOS message template (server id, text, whether it is the one sent by default). */
class SMSTemplateInfo(var id: Int, var content: String?, var isDefault: Boolean) : Serializable
