package cn.selnorex.common.box.ui

import com.bilibili.boxing.AbsBoxingActivity

/**
 * The app's image picker screen that Boxing starts (feedback images, documents): Boxing's picker
 * as it comes, picking one image and handing it back.
 */
class BoxingActivity : AbsBoxingActivity()
