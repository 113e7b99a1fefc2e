/*
 * Declares the requests the app makes to its cloud server. They run from login and account editing
 * through image upload, feedback, device pairing and firmware versions, city and weather lookup,
 * friends, emergency contacts and SMS templates to heart-rate history. Each returns void, so its
 * result can only come back through the PVServerCallback it is given.
 */
package cn.selnorex.presenter.interfaces;

import java.util.List;

/**
 * The cloud server as the screens ask it. Each call answers once on its callback with its
 * PVServerCallback.RequestType.
 */
public interface PVServerCall {
    void login(String email, String password, PVServerCallback callback);

    void register(String email, String password, int verifyType, PVServerCallback callback);

    void forgetPassword(String email, int verifyType, PVServerCallback callback);

    void modifyPassword(String oldPassword, String newPassword, PVServerCallback callback);

    void accountQuery(PVServerCallback callback);

    void accountEdit(String name, String nickName, String firstName, String lastName, int gender,
                     int birthdayYear, int birthdayMonth, int birthdayDay, float height, float weight,
                     int unit, String country, String phone, String iconUrl, String locale,
                     int thirdPartyType, PVServerCallback callback);

    void uploadImage(String imagePath, PVServerCallback callback);

    void userFeedBack(String opinion, String photo0, String photo1, String email, String feedbackEmail,
                      String[] imagePaths, PVServerCallback callback);

    void getPairDevice(String deviceType, PVServerCallback callback);

    void updateDeviceVersion(List<String> watchIds, int userInfoId, String deviceVersion, PVServerCallback callback);

    void uploadDeviceVersion(PVServerCallback callback);

    /**
     * getWeatherByLocation lacks the key and isGoogle arguments that this lookup and
     * getWeatherByPlaceId take.
     */
    void getCityList(String key, String cityName, boolean isGoogle, PVServerCallback callback);

    void getWeatherByPlaceId(String key, String placeId, boolean isGoogle, PVServerCallback callback);

    void getWeatherByLocation(double latitude, double longitude, int language, PVServerCallback callback);

    /**
     * From here through handleFriend the callback comes first; in every other call it is last, so
     * check the position when adding a call.
     */
    void queryDDID(PVServerCallback callback, String accountId);

    void queryLeardToday(PVServerCallback callback, String ddId, String startDate, String endDate,
                         int pageIndex, int pageCount, String name);

    void queryJoin(PVServerCallback callback, String name, String email, String ddId, int memberType);

    void followFriend(PVServerCallback callback, String ddId, String friendDdId);

    void handleFriend(PVServerCallback callback, String memberId, int handleType);

    /**
     * The emergency-contact and SMS-template calls share one shape: add takes the fields, update
     * and delete also take the record's id, and query takes only userInfoId.
     */
    void addEmergencyContact(int userInfoId, String name, String phoneNum, PVServerCallback callback);

    void updateEmergencyContact(int userInfoId, int id, String name, String phoneNum, PVServerCallback callback);

    void deleteEmergencyContact(int userInfoId, int id, PVServerCallback callback);

    void queryEmergencyContact(int userInfoId, PVServerCallback callback);

    void addSMSTemplate(int userInfoId, String content, int isDefault, PVServerCallback callback);

    void updateSMSTemplate(int userInfoId, int id, String content, int isDefault, PVServerCallback callback);

    void deleteSMSTemplate(int userInfoId, int id, PVServerCallback callback);

    void querySMSTemplate(int userInfoId, PVServerCallback callback);

    void querySMSRecord(int userInfoId, String startTime, String endTime, int count, PVServerCallback callback);

    void queryAvgHeartRateData(String startTime, String endTime, PVServerCallback callback);
}
