/*
 * Pushes upcoming calendar events to the watch. It queries the system calendar's instance table
 * for the next 24 hours, sorted by start time, and sends each row on its own through
 * MessagePush.sendCalendar. Nothing is sent without the read-calendar permission.
 */
package cn.selnorex.presenter.implement

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import cn.selnorex.messagepush.MessagePush
import cn.selnorex.messagepush.mode.NotificationInfo
import cn.selnorex.presenter.util.LogUtil

/** Message push jobs the screens start. */
object PMessagePush {
    private const val TAG = "PMessagePush"
    private const val DAY_MS = 24 * 60 * 60 * 1000L

    /**
     * Sends the calendar events of the next 24 hours to the watch (one calendar push each), when
     * the app may read the calendar.
     */
    fun sendCalendarView(context: Context) {
        if (context.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.i(TAG, "no calendar permission")
            return
        }
        val now = System.currentTimeMillis()
        val uri = CalendarContract.Instances.CONTENT_URI.buildUpon()
        ContentUris.appendId(uri, now)
        ContentUris.appendId(uri, now + DAY_MS)
        // Returns without sending anything when the provider gives no cursor. The use block closes
        // the cursor even if a send throws.
        val cursor = context.contentResolver.query(uri.build(),
                arrayOf(CalendarContract.Instances.TITLE, CalendarContract.Instances.EVENT_LOCATION, CalendarContract.Instances.BEGIN),
                null, null, CalendarContract.Instances.BEGIN) ?: return
        cursor.use {
            var count = 0
            while (it.moveToNext()) {
                // count numbers the pushes from 1 in start-time order; a null location is sent as
                // an empty string.
                count++
                MessagePush.sendCalendar(NotificationInfo(it.getString(0), it.getString(1) ?: "", it.getLong(2),
                        MessagePush.TYPE_CALENDAR, count, 0xff, false))
            }
        }
    }
}
