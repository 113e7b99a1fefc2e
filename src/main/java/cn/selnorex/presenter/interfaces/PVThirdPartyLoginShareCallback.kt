package cn.selnorex.presenter.interfaces

/** How a third-party sign-in ended; type is the provider (PThirdPartyLoginShare.TYPE_*). */
interface PVThirdPartyLoginShareCallback {
    fun onLoginSuccess(isNew: Boolean)
    fun onLoginFail(type: Int)
    fun onLoginCancel(type: Int)
    fun onWXAppunInstalled(type: Int)
}
