/*
 * Decodes the picked image at a reduced size, cuts out its centred square and shows it; OK then
 * writes that square out in one of two ways. A URI under BUNDLE_PHOTO_URI leads to two PNGs at the
 * watch-face temp paths, which the add screen reads for its preview and its save. An avatar URI in
 * the bundle leads to one 240 px JPEG at the snap path, handed to the name screen in the same
 * bundle. avatarUri alone decides both the OK branch and where back goes.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import java.io.File
import java.io.FileOutputStream

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.profile.MyProfileNameUI

/**
 * Cuts the picked photo to the watch's round face: the centre square, shown as the face will look;
 * OK keeps it as the big (240 px) and small (120 px) images of the face being made. A new avatar
 * (ToolUtil hands it in under uCrop's input key) is cut the same way and goes back to the name
 * screen as its snap photo.
 */
class SettingWatchFacesAddChgPhotoCutUI(context: Context) : BaseUI(context) {

    companion object {
        const val BIG_SIZE = 240
        const val SMALL_SIZE = 120
        /**
         * Bundle key the avatar URI is read from with getParcelable; its presence alone switches
         * OK and back to the avatar path.
         */
        const val AVATAR_INPUT_URI = "com.yalantis.ucrop.InputUri"
    }

    private var iv_photo: ImageView? = null
    /**
     * The centred square cut in initData; it is null until a photo decodes, and OK does nothing
     * while it is null.
     */
    private var square: Bitmap? = null

    override fun getID(): String = ID.SETTING_WATCH_FACES_ADD_CHG_PHOTO_CUT

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_watch_faces_add_chg_photo_cut, null) as ViewGroup
        iv_photo = middle?.findViewById(R.id.iv_setting_watch_faces_img)
        val btn_ok: Button? = middle?.findViewById(R.id.btn_next)
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btn_ok!!)
        setOnClickListener(btn_ok)
    }

    override fun initData() {
        // Cleared first so that a failed or missing photo can't leave an earlier cut for OK to
        // save.
        square = null
        // A watch-face photo URI wins over an avatar URI; with neither, nothing is shown and
        // square stays null.
        val uri = bundle?.getString(SettingWatchFacesAddChgUI.BUNDLE_PHOTO_URI) ?: avatarUri()?.toString() ?: return
        val photo = decodeSampled(Uri.parse(uri))
        if (photo == null) {
            ViewUtil.showToastFailed(context)
            return
        }
        // Worked example: a 500×375 decode gives side 375, a left offset of (500-375)/2 = 62 and a
        // top offset of 0, so the middle of the picture is kept.
        val side = Math.min(photo.width, photo.height)
        square = Bitmap.createBitmap(photo, (photo.width - side) / 2, (photo.height - side) / 2, side, side)
        iv_photo?.setImageBitmap(square)
    }

    override fun onClick(v: View) {
        // OK with no cut square is ignored.
        val cut = square ?: return
        if (v.id != R.id.btn_next) {
            return
        }
        if (avatarUri() != null) {
            // Parent folders are made first, as FileOutputStream fails when the folder is missing.
            File(PublicConstant.PATH_TEMP_PHOTO_SNAP).parentFile?.mkdirs()
            FileOutputStream(PublicConstant.PATH_TEMP_PHOTO_SNAP).use {
                Bitmap.createScaledBitmap(cut, BIG_SIZE, BIG_SIZE, true).compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            // The flag and the path go into the bundle this screen received, so the name screen
            // gets them together with the avatar URI.
            bundle?.putBoolean(PublicConstant.AVATAR_SNAP, true)
            bundle?.putString(PublicConstant.AVATAR_PHOTO, PublicConstant.PATH_TEMP_PHOTO_SNAP)
            UIManager.changeUI(MyProfileNameUI::class.java, bundle, false)
            return
        }
        // Both sizes come from the same square; the add screen's goSave needs both files and
        // refuses to save while either is missing.
        save(Bitmap.createScaledBitmap(cut, BIG_SIZE, BIG_SIZE, true), PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP)
        save(Bitmap.createScaledBitmap(cut, SMALL_SIZE, SMALL_SIZE, true), PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_SMALL_TEMP)
        goBack()
    }

    private fun save(bitmap: Bitmap, path: String) {
        File(path).parentFile?.mkdirs()
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun decodeSampled(uri: Uri): Bitmap? {
        // The whole stream is read into bytes because it is decoded twice, once for the size and
        // once for the pixels, and a content stream can't be read a second time; a URI that can't
        // be opened returns null.
        val data = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(data, 0, data.size, bounds)
        var sample = 1
        // Sample doubles while the short side would still be at least 240 after the next halving:
        // a short side of 3000 goes 1500, 750, 375 and stops at sample 8 because 187 is below 240.
        // The decode is therefore not under 240 px unless the source is, and a short side below
        // 480 keeps sample at 1.
        while (Math.min(bounds.outWidth, bounds.outHeight) / (sample * 2) >= BIG_SIZE) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        return BitmapFactory.decodeByteArray(data, 0, data.size, options)
    }

    private fun avatarUri(): Uri? = bundle?.getParcelable(AVATAR_INPUT_URI)

    /**
     * For an avatar, back returns to the name screen with the bundle so its data survives;
     * otherwise it goes to the add screen with no bundle.
     */
    override fun goBack() {
        if (avatarUri() != null) {
            UIManager.changeUI(MyProfileNameUI::class.java, bundle, false)
            return
        }
        UIManager.changeUI(SettingWatchFacesAddChgUI::class.java, null, false)
    }
}
