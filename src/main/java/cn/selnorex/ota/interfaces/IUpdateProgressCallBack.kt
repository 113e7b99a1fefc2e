package cn.selnorex.ota.interfaces

/** Progress of an update: frames sent of the total, then the result. */
interface IUpdateProgressCallBack {
    fun curUpdateProgress(curPackage: Int)

    fun curUpdateMax(totalPackage: Int)

    fun updateResult(result: Boolean)
}
