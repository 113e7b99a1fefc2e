/*
 * Wraps the account, device, weather, friend, SOS and heart-rate calls to the cloud server in one
 * shared pipeline. Each public method builds a request body, mostly a string-keyed map that often
 * reads PSP's stored account, profile or watch ids. It then passes the service's Observable to
 * send, unless uploadImage finds no file. send restores the access token from PSP, runs the
 * request on the IO scheduler and answers the callback on the main thread. Before a success is
 * answered, an optional onOk step writes the response into PSP, the contacts JSON or PDB, so the
 * caller already sees the new state.
 */
package cn.selnorex.presenter.implement

import android.text.TextUtils
import android.util.Base64
import cn.selnorex.common.PublicConstant
import cn.selnorex.db.mode.AvgHeartRateDB
import cn.selnorex.presenter.interfaces.PVServerCall
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.interfaces.PVServerCallback.RequestType
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.TimeUtil
import cn.selnorex.server.ServerManager
import cn.selnorex.server.ServerVal
import cn.selnorex.server.constant.Urls
import cn.selnorex.server.mode.account.FeedBack
import cn.selnorex.server.mode.account.LoginNet
import cn.selnorex.server.mode.account.UserInfoSER
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.server.mode.sport.GetAvgHeartRateData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * The cloud server: sends each request through ServerManager's service and answers on the main
 * thread. A code of 0 is success; then the session, profile, pairing and SOS lists are kept in PSP
 * where the screens read them.
 */
object PServer : PVServerCall {
    private const val TAG = "PServer"

    /** For callers that write PServer.INSTANCE. */
    val INSTANCE get() = this

    /**
     * A getter, not a stored value, so each request asks ServerManager for its service anew.
     */
    private val service get() = ServerManager.getUrlService()

    /**
     * An empty or null ServerVal.host falls back to Urls.HOST, so the !! is reached only when the
     * host is non-empty.
     */
    private fun host() = if (TextUtils.isEmpty(ServerVal.host)) Urls.HOST else ServerVal.host!!

    /**
     * Subscribes [request]: success (code 0) runs [onOk] and answers with the response, or with the
     * type alone when [plain]; a server code answers onFail with it, no answer with CODE_NET_ERROR.
     */
    private fun <T : BaseResponse> send(type: RequestType, callback: PVServerCallback?, request: Observable<T>,
                                        plain: Boolean = false, onOk: (T) -> Unit = {}) {
        // After a restart the session lives only in PSP.
        if (TextUtils.isEmpty(ServerVal.accessToken)) ServerVal.accessToken = PSP.token
        // Only the network work runs on the IO thread; the lambdas below, onOk included, run on
        // the main thread, so they may write PSP and the callback may touch views.
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.code == ServerVal.CODE_SUCCESS) {
                        // onOk runs before the callback, so a screen reacting to onSuccess already
                        // reads the updated PSP values.
                        onOk(response)
                        if (plain) callback?.onSuccess(type) else callback?.onSuccess(response, type)
                    } else {
                        // A server-side refusal, such as a wrong password, lands here with the
                        // server's own code; only transport or parsing errors take the error
                        // branch.
                        LogUtil.i(TAG, "$type failed: ${response.code} ${response.msg}")
                        // A null server message is sent on as an empty string, so callbacks never
                        // receive null here.
                        callback?.onFail(type, response.code, response.msg ?: "")
                    }
                }, { e ->
                    LogUtil.e(TAG, "$type: ${e.message}")
                    // In RxJava 2, an exception thrown inside the success lambda (by onOk or the
                    // callback) is also routed here, so it reaches the caller as CODE_NET_ERROR.
                    callback?.onFail(type, ServerVal.CODE_NET_ERROR, e.message ?: "")
                })
    }

    /**
     * Shared by login and register; the password is the one the user typed, not one returned by
     * the server.
     */
    private fun keepSession(net: LoginNet, email: String, password: String) {
        // The token goes both to ServerVal, which this process reads, and to PSP, from which send
        // restores it after a restart.
        ServerVal.accessToken = net.token
        PSP.token = net.token
        PSP.tokenTime = net.tokenTime
        PSP.accountID = net.accountId
        PSP.email = email
        PSP.password = password
        // WelcomeActivity logs in by itself while a session is kept; logging out clears this.
        PSP.autoLogin = true
        // When the response carries no userInfo, the previously stored profile values stay as they
        // were.
        net.userInfo?.let { keepProfile(it) }
    }

    private fun keepProfile(info: UserInfoSER) {
        PSP.userInfoId = info.userInfoId
        PSP.userName = info.name
        // The same server name fills both userName and name.
        PSP.name = info.name
        PSP.nickName = info.nickName
        PSP.firstName = info.firstName
        PSP.lastName = info.lastName
        PSP.gender = info.gender
        PSP.birthdayYear = info.birthdayYear
        PSP.birthdayMonth = info.birthdayMonth
        PSP.birthdayDay = info.birthdayDay
        PSP.height = info.height
        PSP.weight = info.weight
        PSP.unit = info.unit
        PSP.country = info.country
        // iconUrl is joined straight onto the host, so host "H" and iconUrl "/img/1.png" give
        // "H/img/1.png"; an empty iconUrl keeps the old imagePath.
        if (!TextUtils.isEmpty(info.iconUrl)) PSP.imagePath = host() + info.iconUrl
    }

    override fun login(email: String, password: String, callback: PVServerCallback?) {
        // On success the session and any returned profile are stored before the callback hears of
        // it.
        send(RequestType.LOGIN, callback, service.login(mapOf("email" to email, "password" to password,
                "appId" to ServerVal.appId, "customerCode" to ServerVal.customerCode))) { keepSession(it, email, password) }
    }

    override fun register(email: String, password: String, verifyType: Int, callback: PVServerCallback?) {
        send(RequestType.REGISTER, callback, service.register(mapOf("email" to email, "password" to password,
                "verifyType" to verifyType, "appId" to ServerVal.appId, "customerCode" to ServerVal.customerCode))) {
            // A new account is signed in at once, exactly as after login.
            keepSession(it, email, password)
        }
    }

    override fun forgetPassword(email: String, verifyType: Int, callback: PVServerCallback?) {
        send(RequestType.FORGET_PASSWORD, callback, service.forgetPassword(mapOf("email" to email, "verifyType" to verifyType)))
    }

    override fun modifyPassword(oldPassword: String, newPassword: String, callback: PVServerCallback?) {
        // The account comes from PSP, so this needs a prior login or register.
        send(RequestType.MODIFY_PASSWORD, callback, service.modifyPassword(mapOf("accountId" to PSP.accountID,
                "oldPassword" to oldPassword, "newPassword" to newPassword)))
    }

    override fun accountQuery(callback: PVServerCallback?) {
        // Refreshes the cached profile from the server copy; PSP's session fields are left
        // untouched.
        send(RequestType.ACCOUNT_QUERY, callback, service.accountQuery(mapOf("accountId" to PSP.accountID))) { net ->
            net.userInfo?.let { keepProfile(it) }
        }
    }

    override fun accountEdit(name: String?, nickName: String?, firstName: String?, lastName: String?, gender: Int,
                             birthdayYear: Int, birthdayMonth: Int, birthdayDay: Int, height: Float, weight: Float,
                             unit: Int, country: String?, phone: String?, iconUrl: String?, locale: String?,
                             thirdPartyType: Int, callback: PVServerCallback?) {
        // userInfoId and email are taken from PSP rather than the arguments, so the edit always
        // targets the signed-in account.
        val info = UserInfoSER().apply {
            userInfoId = PSP.userInfoId; email = PSP.email; this.name = name; this.nickName = nickName
            this.firstName = firstName; this.lastName = lastName; this.gender = gender
            this.birthdayYear = birthdayYear; this.birthdayMonth = birthdayMonth; this.birthdayDay = birthdayDay
            this.height = height; this.weight = weight; this.unit = unit; this.country = country
            this.phone = phone; this.iconUrl = iconUrl; this.locale = locale
        }
        // thirdPartyType travels beside userInfo, not inside it.
        send(RequestType.ACCOUNT_EDIT, callback, service.accountEdit(mapOf("accountId" to PSP.accountID,
                "userInfo" to info, "thirdPartyType" to thirdPartyType))) {
            if (TextUtils.isEmpty(info.iconUrl)) info.iconUrl = null
            // The local profile changes only after the server accepts the edit, and it is built
            // from what was sent, not from the response.
            keepProfile(info)
        }
    }

    override fun uploadImage(imagePath: String, callback: PVServerCallback?) {
        // The image is read and base64-encoded on the caller's thread before the request is
        // subscribed.
        val file = File(imagePath)
        if (!file.isFile) {
            // A missing path answers at once with CODE_BAD_REQUEST; no request is made.
            callback?.onFail(RequestType.UPLOAD_IMAGE, ServerVal.CODE_BAD_REQUEST, "no image at $imagePath")
            return
        }
        val base64 = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
        send(RequestType.UPLOAD_IMAGE, callback, service.uploadImage(mapOf("userInfoId" to PSP.userInfoId,
                "iconBASE64" to base64, "iconSuffix" to file.extension.ifEmpty { "jpg" }))) {
            // The server returns a relative icon path, which is stored with the host prefixed, as
            // keepProfile does.
            PSP.imagePath = host() + it.iconUrl
        }
    }

    /** The photos are the images at imagePaths (empty entries skipped), sent as base64. */
    override fun userFeedBack(opinion: String, photo0: String?, photo1: String?, email: String?, feedbackEmail: String?,
                              imagePaths: Array<String?>?, callback: PVServerCallback?) {
        // Null, empty or non-file paths are dropped, so three paths with one missing file yield
        // two base64 strings; the files are read on the caller's thread.
        val icons = imagePaths.orEmpty().filter { !TextUtils.isEmpty(it) && File(it!!).isFile }
                .map { Base64.encodeToString(File(it!!).readBytes(), Base64.NO_WRAP) }
        val feedBack = FeedBack(PSP.userInfoId, opinion, ServerVal.customerCode, "", email, feedbackEmail, icons.toTypedArray())
        send(RequestType.ACCOUNT_FEED_BACK, callback, service.feedBack(feedBack))
    }

    /** Keeps the paired watch in PSP; an account without one clears it there. */
    override fun getPairDevice(deviceType: String?, callback: PVServerCallback?) {
        // Every pairing field is overwritten, with "" when absent, so no stale watch survives a
        // reply that lacks one.
        send(RequestType.GET_PAIR_DEVICE, callback, service.getPairDevice(mapOf("accountId" to PSP.accountID,
                "userInfoId" to PSP.userInfoId, "deviceType" to deviceType))) { net ->
            PSP.watchID = net.watchId ?: ""
            // The device type falls back to the requested one, then to "".
            PSP.deviceType = net.deviceType ?: deviceType ?: ""
            PSP.deviceName = net.deviceName ?: ""
            PSP.setMAC(net.mac ?: "")
            PSP.deviceVersion = net.deviceVersion ?: ""
            PSP.setIMEI(net.imei ?: "")
        }
    }

    override fun updateDeviceVersion(watchIds: List<String>, userInfoId: Int, deviceVersion: String?, callback: PVServerCallback?) {
        send(RequestType.UPDATE_DEVICE_VERSION, callback, service.updateDeviceVersion(mapOf("watchIds" to watchIds,
                "userInfoId" to userInfoId, "deviceVersion" to deviceVersion)))
    }

    /** Tells the server the firmware the paired watch runs now (PSP's watch and version). */
    override fun uploadDeviceVersion(callback: PVServerCallback?) {
        // Uses the same endpoint as updateDeviceVersion, but sends a single-item list of PSP's
        // watch along with its type and MAC.
        send(RequestType.UPLOAD_DEVICE_VERSION, callback, service.updateDeviceVersion(mapOf("watchIds" to listOf(PSP.watchID),
                "userInfoId" to PSP.userInfoId, "deviceVersion" to PSP.deviceVersion, "deviceType" to PSP.deviceType,
                "mac" to PSP.mac)))
    }

    override fun getCityList(key: String?, cityName: String?, isGoogle: Boolean, callback: PVServerCallback?) {
        send(RequestType.GET_CITY_LIST, callback, service.getCityList(mapOf("key" to key, "cityName" to cityName, "isGoogle" to isGoogle)))
    }

    override fun getWeatherByPlaceId(key: String?, placeId: String?, isGoogle: Boolean, callback: PVServerCallback?) {
        send(RequestType.GET_WEATHER_BY_PLACE_ID, callback, service.getWeatherByPlaceId(mapOf("key" to key,
                "placeId" to placeId, "isGoogle" to isGoogle)))
    }

    override fun getWeatherByLocation(latitude: Double, longitude: Double, language: Int, callback: PVServerCallback?) {
        send(RequestType.GET_WEATHER_BY_LOCATION, callback, service.getWeatherByLocation(mapOf("lat" to latitude,
                "lng" to longitude, "language" to language)))
    }

    override fun queryDDID(callback: PVServerCallback?, accountId: String?) {
        // The returned id is kept in PSP for the friend calls that take a ddId.
        send(RequestType.QUERY_DDID, callback, service.queryDDID(mapOf("accountId" to accountId))) { PSP.setDDID(it.ddId) }
    }

    override fun queryLeardToday(callback: PVServerCallback?, ddId: String?, startDate: String?, endDate: String?,
                                 pageIndex: Int, pageCount: Int, name: String?) {
        send(RequestType.QUERY_LEARD_TODAY, callback, service.queryLeardToday(mapOf("ddId" to ddId, "startDate" to startDate,
                "endDate" to endDate, "pageIndex" to pageIndex, "pageCount" to pageCount, "name" to name)))
    }

    override fun queryJoin(callback: PVServerCallback?, name: String?, email: String?, ddId: String?, memberType: Int) {
        send(RequestType.QUERY_JOIN, callback, service.queryJoin(mapOf("name" to name, "email" to email,
                "ddId" to ddId, "memberType" to memberType)))
    }

    override fun followFriend(callback: PVServerCallback?, ddId: String?, friendDdId: String?) {
        send(RequestType.FOLLOW_FRIEND, callback, service.followFriend(mapOf("ddId" to ddId, "friendDdId" to friendDdId)))
    }

    /** handleType 3 ends the follow named by memberId; the answer carries nothing. */
    override fun handleFriend(callback: PVServerCallback?, memberId: String?, handleType: Int) {
        // plain makes send answer onSuccess(type), without the response object.
        send(RequestType.HANDLE_FRIEND, callback, service.handleFriend(mapOf("memberId" to memberId,
                "handleType" to handleType)), plain = true)
    }

    /** The contact list the SOS screens show, as JSON under EMERGENCY_CONTACT_IFNO. */
    private fun editContacts(edit: (MutableList<MutableMap<String, Any?>>) -> Unit) {
        // Reads the stored JSON, lets edit change the parsed list in place, then writes it back;
        // an empty or missing value starts from an empty list.
        val json = PSP.getSPValue(PublicConstant.EMERGENCY_CONTACT_IFNO, 1) as String?
        val list: MutableList<MutableMap<String, Any?>> = if (TextUtils.isEmpty(json)) mutableListOf()
        else Gson().fromJson(json, object : TypeToken<MutableList<MutableMap<String, Any?>>>() {}.type)
        edit(list)
        // An emptied list is stored as "" rather than "[]", matching the empty check used on
        // reading.
        PSP.setSPValue(PublicConstant.EMERGENCY_CONTACT_IFNO, if (list.isEmpty()) "" else Gson().toJson(list))
    }

    override fun addEmergencyContact(userInfoId: Int, name: String?, phoneNum: String?, callback: PVServerCallback?) {
        // The new row uses the id the server assigned, so later updates by id can find it.
        send(RequestType.ADD_EMERGENCY_CONTACT, callback, service.addEmergencyContact(mapOf("userInfoId" to userInfoId,
                "name" to name, "phoneNum" to phoneNum))) { net ->
            editContacts { it.add(mutableMapOf("id" to net.id, "name" to name, "phoneNum" to phoneNum)) }
        }
    }

    override fun updateEmergencyContact(userInfoId: Int, id: Int, name: String?, phoneNum: String?, callback: PVServerCallback?) {
        send(RequestType.UPDATE_EMERGENCY_CONTACT, callback, service.updateEmergencyContact(mapOf("userInfoId" to userInfoId,
                "id" to id, "name" to name, "phoneNum" to phoneNum))) {
            // Gson reads JSON numbers into an untyped map as Double, so a stored id 7 comes back
            // as 7.0; toInt turns it back into 7 to match the Int id. Every matching row is
            // updated.
            editContacts { list ->
                list.filter { (it["id"] as? Number)?.toInt() == id }.forEach { it["name"] = name; it["phoneNum"] = phoneNum }
            }
        }
    }

    override fun deleteEmergencyContact(userInfoId: Int, id: Int, callback: PVServerCallback?) {
        send(RequestType.DELETE_EMERGENCY_CONTACT, callback, service.deleteEmergencyContact(mapOf("userInfoId" to userInfoId, "id" to id)))
    }

    override fun queryEmergencyContact(userInfoId: Int, callback: PVServerCallback?) {
        send(RequestType.QUERY_EMERGENCY_CONTACT, callback, service.queryEmergencyContact(mapOf("userInfoId" to userInfoId)))
    }

    override fun addSMSTemplate(userInfoId: Int, content: String?, isDefault: Int, callback: PVServerCallback?) {
        send(RequestType.ADD_SMS_TEMPLATE, callback, service.addSMSTemplate(mapOf("userInfoId" to userInfoId,
                "content" to content, "isDefault" to isDefault)))
    }

    override fun updateSMSTemplate(userInfoId: Int, id: Int, content: String?, isDefault: Int, callback: PVServerCallback?) {
        send(RequestType.UPDATE_SMS_TEMPLATE, callback, service.updateSMSTemplate(mapOf("userInfoId" to userInfoId,
                "id" to id, "content" to content, "isDefault" to isDefault)))
    }

    override fun deleteSMSTemplate(userInfoId: Int, id: Int, callback: PVServerCallback?) {
        send(RequestType.DELETE_SMS_TEMPLATE, callback, service.deleteSMSTemplate(mapOf("userInfoId" to userInfoId, "id" to id)))
    }

    override fun querySMSTemplate(userInfoId: Int, callback: PVServerCallback?) {
        send(RequestType.QUERY_SMS_TEMPLATE, callback, service.querySMSTemplate(mapOf("userInfoId" to userInfoId)))
    }

    override fun querySMSRecord(userInfoId: Int, startTime: String?, endTime: String?, count: Int, callback: PVServerCallback?) {
        send(RequestType.QUERY_SMS_RECORD, callback, service.querySMSRecord(mapOf("userInfoId" to userInfoId,
                "startTime" to startTime, "endTime" to endTime, "count" to count)))
    }

    override fun queryAvgHeartRateData(startTime: String?, endTime: String?, callback: PVServerCallback?) {
        // Queries the watch and account currently stored in PSP, so it needs a pairing and a
        // login.
        send(RequestType.QUERY_AVG_HEART_RATE_DATA, callback,
                service.getAvgHeartRateData(GetAvgHeartRateData(PSP.watchID, PSP.accountID, startTime, endTime))) { net ->
            // the days' averages are what the heart-rate week and month charts read
            PDB.addAvgHeartRateList(net.details.orEmpty().map {
                // countDate is parsed with the year-month-day format to milliseconds, then divided
                // by 1000 to get seconds; the average is rounded to the nearest whole number, so
                // 72.5 becomes 73.
                AvgHeartRateDB(TimeUtil.getTimeStamp(it.countDate, TimeUtil.SDF_TYPE_YMD) / 1000, Math.round(it.heartRate), it.heartMin, it.heartMax,
                        it.detailsNum, it.countDate, 1)
            })
        }
    }
}
