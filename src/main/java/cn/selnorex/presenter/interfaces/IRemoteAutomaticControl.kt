package cn.selnorex.presenter.interfaces

/** The watch reports that hand calibration has ended. */
interface IRemoteAutomaticControl {
    fun endRectify()
}
