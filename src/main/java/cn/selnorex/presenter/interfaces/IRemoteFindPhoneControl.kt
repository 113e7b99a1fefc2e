package cn.selnorex.presenter.interfaces

/** The watch asks the phone to ring (find phone). */
interface IRemoteFindPhoneControl {
    fun startFindPhone()
}
