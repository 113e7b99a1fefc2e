/*
 * Shows a web page and title passed in through intent extras, and on request downloads a PDF
 * manual to external storage and hands it to a viewer app. Constants.starActivity builds the
 * launching intent with "url" and "title" extras. onCreate binds the views and calls init, which
 * reads those extras back through the customTitle and customUrl getters. Tapping the manual text
 * sets up FileDownloader and runs downLoadPdf. Its listener shows a loading dialog while the
 * download is pending and closes it on warn, completion or error.
 */
package cn.selnorex.common.view.ui.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.selnorex.common.PublicVar
import cn.selnorex.common.R
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.view.X5WebView

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader

import java.io.File

class AboutUsActivity : AppCompatActivity(), View.OnClickListener {

    var wv: X5WebView? = null
    var imgBack: ImageView? = null
    var tvTitle: TextView? = null
    /**
     * Fixed address that downLoadPdf always fetches; it does not depend on the page URL in the
     * intent.
     */
    val viewAigoWatchUserManual = "https://downloads.example/download/help/aigo/aigo.pdf"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        wv = findViewById(R.id.wv)
        imgBack = findViewById(R.id.img_back)
        tvTitle = findViewById(R.id.tv_title)
        findViewById<TextView>(R.id.tv_user_manual).setOnClickListener(this)
        imgBack?.setOnClickListener(this)
        init()
    }

    fun init() {
        tvTitle?.text = customTitle
        wv?.loadUrl(customUrl)

    }

    /**
     * Read from the launching intent on every access, under the same key that
     * Constants.starActivity writes.
     */
    private val customTitle:String
        get() =intent.getStringExtra("title")

    private val customUrl:String
        get() =intent.getStringExtra("url")

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
            R.id.tv_user_manual->{
                // Setup runs before downLoadPdf calls FileDownloader.getImpl, and it runs again on
                // every tap.
                FileDownloader.setup(this)
                // The target is the external storage root plus "aigo/aigo.pdf", and completed
                // opens that same path.
                downLoadPdf(Environment.getExternalStorageDirectory().absolutePath + File.separator + "aigo/aigo.pdf")
            }
        }

    }

    private fun downLoadPdf(path: String) {
        // setForceReDownload(true) fetches the file again even when a copy already exists at path.
        FileDownloader.getImpl().create(viewAigoWatchUserManual)
                .setPath(path)
                .setForceReDownload(true)
                .setListener(object : FileDownloadListener() {
                    override fun warn(task: BaseDownloadTask?) {
                        DialogUtil.closeDialog()
                    }

                    override fun completed(task: BaseDownloadTask?) {
                        DialogUtil.closeDialog()
                        // The downloaded manual is opened in the phone's PDF viewer.
                        val uri = FileProvider.getUriForFile(this@AboutUsActivity, PublicVar.authority!!, File(path))
                        try {
                            // The read-grant flag lets the viewer open the FileProvider content
                            // URI; if no app handles PDFs, the exception is only printed and no
                            // message is shown.
                            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
                                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                        }
                    }

                    // The dialog opened here is closed only by warn, completed or error, because
                    // paused and progress leave it as it is.
                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        DialogUtil.showLoadingDialog(this@AboutUsActivity)
                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        DialogUtil.closeDialog()
                        // The same network string resource is shown for every failure, whatever e
                        // holds.
                        ToastUtil.showToast(this@AboutUsActivity, getString(R.string.s_net_unconnect))
                    }

                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

                    }

                }).start()
    }

    class Constants {

        companion object {
            /**
             * Being in a companion object, this can be called without an instance; the extras it
             * sets are what customUrl and customTitle read.
             */
            fun starActivity(context: Context, url: String, title: String) {
                var intent = Intent(context, AboutUsActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("title", title)
                context.startActivity(intent)
            }
        }
    }

}
