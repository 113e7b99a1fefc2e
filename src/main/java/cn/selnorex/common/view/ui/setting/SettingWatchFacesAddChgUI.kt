/*
 * Shows the face being built and saves it. A tap on the photo row goes through the write-storage
 * permission to the album, and the picked URI goes to the cut screen, which leaves big and small
 * temp images behind. A tap on the widget row opens the widget screen, which rewrites widgetOrder.
 * initData draws the big temp image with a dot for each shown widget. goSave copies the temp
 * images and the merged preview into the next free slot and stores widgetOrder under that slot's
 * key. It then deletes the temps and resets widgetOrder, so the next face starts empty.
 */
package cn.selnorex.common.view.ui.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import java.io.File
import java.io.FileOutputStream

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.R
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID

/**
 * Makes a photo watch face: the photo (picked, then cut square on the cut screen) and the widgets
 * shown on it (widget screen). Save stores the face in the first free slot — big, small and
 * merged images and the widget layout — and lists it on the watch-face home page.
 */
class SettingWatchFacesAddChgUI(context: Context) : BaseUI(context) {

    /**
     * widgetOrder lives in the companion, so it outlasts screen changes. It is shared between the
     * widget screen, which writes it, and this screen, which reads, saves and resets it.
     */
    companion object {
        /** The widget layout for the face being made: 18 numbers, 255 for a hidden widget. */
        var widgetOrder: String = SettingWatchFacesAddChgWidgetUI.EMPTY_ORDER
        /**
         * Key the cut screen reads the picked URI string from.
         */
        const val BUNDLE_PHOTO_URI = "bundle_photo_uri"
    }

    private var iv_preview: ImageView? = null
    /**
     * Slot base paths are the temp paths minus their "Temp.bmp" ending; goSave adds the slot index
     * and ".bmp", so slot 3 becomes base + "3.bmp". ToolUtil gets the same three bases to find a
     * free slot.
     */
    private val bigPath = PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP.replace("Temp.bmp", "")
    private val smallPath = PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_SMALL_TEMP.replace("Temp.bmp", "")
    private val mergePath = PublicConstant.PATH_WATCH_FACE_MERGE.replace("Temp.bmp", "")

    override fun getID(): String = ID.SETTING_WATCH_FACES_ADD_CHG

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_watch_faces_add_chg, null) as ViewGroup
        iv_preview = middle?.findViewById(R.id.iv_setting_watch_faces_img)
        val iv_photo: ImageView? = middle?.findViewById(R.id.iv_watch_faces_add_photo)
        val iv_widget: ImageView? = middle?.findViewById(R.id.iv_watch_faces_add_widget)
        DiffUIFromCustomTypeUtil.updateWatchFaceAddChgIcons(context, iv_photo!!, iv_widget!!)
        setOnClickListener(middle?.findViewById(R.id.ll_watch_faces_add_photo), middle?.findViewById(R.id.ll_watch_faces_add_widget))
    }

    override fun initData() {
        showPreview()
    }

    private fun showPreview() {
        // No big temp image means no photo has been cut yet, so the placeholder shows.
        val big = BitmapFactory.decodeFile(PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP)
        if (big != null) iv_preview?.setImageBitmap(merge(big)) else iv_preview?.setImageResource(R.mipmap.setting_watch_faces_no_select)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_watch_faces_add_photo -> openPermissionWriteStorage()
            R.id.ll_watch_faces_add_widget -> UIManager.changeUI(DiffUIFromCustomTypeUtil.getWatchFacesAddChgWidgetUI(), null, false)
        }
    }

    override fun grantedWriteStorageDetail() {
        // REQUEST_CODE_ALBUM is the code onActivityResult checks to recognise the album's answer.
        AppUtil.openContent(context as Activity, PublicConstant.REQUEST_CODE_ALBUM)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, or a result without a URI, leaves this screen as it is.
        if (requestCode == PublicConstant.REQUEST_CODE_ALBUM && resultCode == Activity.RESULT_OK && uri != null) {
            val bundle = Bundle()
            // Passed as a string, because the cut screen reads it with getString and parses it
            // back.
            bundle.putString(BUNDLE_PHOTO_URI, uri.toString())
            UIManager.changeUI(SettingWatchFacesAddChgPhotoCutUI::class.java, bundle, false)
        }
    }

    /** The big image with a dot where each shown widget sits. */
    private fun merge(big: Bitmap): Bitmap {
        // Copied as a mutable ARGB_8888 bitmap, since a Canvas can only draw on a mutable bitmap,
        // and the decoded big image is left as it is.
        val merged = big.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(merged)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
        // widgetOrder must split into at least 16 integers, or toInt or the indexing will throw.
        val values = widgetOrder.split(",").map { it.toInt() }
        // i takes 0, 2, …, 14, giving eight (x, y) pairs, one per widget; the last two values of
        // the order are not drawn.
        for (i in 0 until 16 step 2) {
            if (values[i] != 255) {
                // Positions are on a 240 px face and scale with the bitmap: (60, 170) stays (60,
                // 170) at 240 px and becomes (30, 85) at 120 px. The radius, width/24, is 10 px at
                // 240.
                canvas.drawCircle(values[i] * merged.width / 240f, values[i + 1] * merged.height / 240f, merged.width / 24f, paint)
            }
        }
        return merged
    }

    override fun goSave() {
        val big = BitmapFactory.decodeFile(PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP)
        val small = BitmapFactory.decodeFile(PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_SMALL_TEMP)
        // Both temp images must exist, so a face can't be saved before a photo has been cut.
        if (big == null || small == null) {
            ViewUtil.showToast(context, R.string.s_choose_photo_first)
            return
        }
        // A negative index means every slot is taken.
        val index = ToolUtil.getSaveWatchFaceNextIndex(bigPath, smallPath, mergePath, pvSpCall)
        if (index < 0) {
            ViewUtil.showToast(context, R.string.s_watch_faces_full)
            return
        }
        save(big, "$bigPath$index.bmp")
        save(small, "$smallPath$index.bmp")
        save(merge(big), "$mergePath$index.bmp")
        // The layout is stored per slot, under the SP key with the index appended.
        pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_XY + index, widgetOrder)
        // Deleting the temps and resetting the order make the next visit start with no photo and
        // no widgets.
        File(PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP).delete()
        File(PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_SMALL_TEMP).delete()
        widgetOrder = SettingWatchFacesAddChgWidgetUI.EMPTY_ORDER
        ViewUtil.showToastSuccess(context)
        goBack()
    }

    /**
     * Writes PNG data at quality 100, making parent folders first.
     */
    private fun save(bitmap: Bitmap, path: String) {
        File(path).parentFile?.mkdirs()
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    override fun goBack() {
        UIManager.changeUI(SettingWatchFacesHomePageUI::class.java, null, false)
    }
}
