package cn.selnorex.server

/**
 * What the server layer needs from the app: where the server is, who asks and the session token.
 * GlobalApplication fills it at start.
 */
object ServerVal {
    /**
     * A JVM system property; when set, every call goes to that address instead of [host]
     * (runs and tests point the app at the local replacement server with it).
     */
    const val HOST_PROPERTY = "selnorex.server.host"

    const val CODE_SUCCESS = 0
    /** No answer: the network or the server could not be reached, or the answer was unreadable. */
    const val CODE_NET_ERROR = -1
    const val CODE_BAD_REQUEST = 1001
    const val CODE_NOT_FOUND = 1004
    const val CODE_TOKEN_EXPIRED = 1007
    const val CODE_ACCOUNT_EXISTS = 2001
    const val CODE_WRONG_PASSWORD = 2018
    const val CODE_ACCOUNT_UNKNOWN = 8003
    const val CODE_TEXT_NOT_ALLOWED = 8033

    @JvmStatic
    var isRelease = false
    @JvmStatic
    var avatarPath: String? = ""
    @JvmStatic
    var customerCode: String? = ""
    @JvmStatic
    var appVersion: String? = ""
    @JvmStatic
    var appId = 0
    @JvmStatic
    var facebookId: String? = ""
    /** The session token of the logged-in account, sent with every call. */
    @JvmStatic
    var accessToken: String? = ""
    @JvmStatic
    var host: String? = ""
        get() = System.getProperty(HOST_PROPERTY) ?: field
}
