package cn.selnorex.bluetooth.mode

/**
 * A reminder as the watch stores it. year/month/day are 0 for a repeating reminder (cycle is the
 * week-day mask); isOpen is the on/off toggle.
 */
data class ReminderBT @JvmOverloads constructor(
        var id: Int = 0,
        var type: Int = 0,
        var year: Int = 0,
        var month: Int = 0,
        var day: Int = 0,
        var hour: Int = 0,
        var min: Int = 0,
        var shock: Int = 0,
        var cycle: Byte = 0,
        var isOpen: Boolean = true,
        var content: String? = ""
)
