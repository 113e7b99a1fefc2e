package cn.selnorex.sp.implement

import cn.selnorex.sp.SPManager

/** Whether the user agreed to the policies that gate registering, editing the profile and syncing data. */
object MSP {
    fun isAgreePolicyRegister() = SPManager.getBoolean("agree_policy_register", false)
    fun setAgreePolicyRegister(agree: Boolean) = SPManager.setSPValue("agree_policy_register", agree)

    fun isAgreePolicyEditUserInfo() = SPManager.getBoolean("agree_policy_edit_user_info", false)
    fun setAgreePolicyEditUserInfo(agree: Boolean) = SPManager.setSPValue("agree_policy_edit_user_info", agree)

    fun isAgreePolicySyncData() = SPManager.getBoolean("agree_policy_sync_data", false)
    fun setAgreePolicySyncData(agree: Boolean) = SPManager.setSPValue("agree_policy_sync_data", agree)
}
