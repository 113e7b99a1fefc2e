package cn.selnorex.presenter.interfaces

/** The watch asks the phone to take a photo. */
interface IRemoteTakePhotoControl {
    fun startTakePhoto()
}
