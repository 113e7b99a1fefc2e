package cn.selnorex.server.mode.account;

/** The profile the server keeps for an account (height in cm, weight in kg). */
public class UserInfoSER {
    public int userInfoId;
    public String email;
    public String name;
    public String nickName;
    public String firstName;
    public String lastName;
    public int gender = -1;
    public int birthdayYear;
    public int birthdayMonth;
    public int birthdayDay;
    public float height;
    public float weight;
    public int unit;
    public String country;
    public String phone;
    public String iconUrl;
    public String locale;
}
