/*
 * Holds one user's profile and login details as a mutable Serializable bean, so it can be passed
 * through Java serialization. Numeric fields start at -1 and strings start empty as "not set"
 * markers. Every constructor fills locale from the application context's current locale country,
 * or uses an empty string when no context is available. The two full constructors differ only in
 * taking a single name or a first and last name, and the other identity fields keep their initial
 * values.
 */
package cn.selnorex.common.model

import cn.selnorex.common.GlobalApplication
import java.io.Serializable

class UserInfo : Serializable {
    var email: String = ""
    var password: String = ""
    var name: String = ""
    var firstName: String = ""
    var lastName: String = ""
    var gender: Int = -1
    var birthdayYear: Int = -1
    var birthdayMonth: Int = -1
    var birthdayDay: Int = -1
    var unit: Int = -1
    var country: String = ""
    var locale: String = ""
    var isRegister: String = ""
    var isThirdPartyLogin: Boolean = false
    /**
     * A second Kotlin name for isThirdPartyLogin with no storage of its own; its getter and setter
     * both go through that field.
     */
    var thirdPartyLogin: Boolean
        get() = isThirdPartyLogin
        /**
         * Both properties would otherwise compile to a JVM setter named setThirdPartyLogin, so
         * this one is renamed to avoid the signature clash.
         */
        @JvmName("putThirdPartyLogin") set(value) { isThirdPartyLogin = value }
    var weight: Float = -1f
    var height: Double = -1.0

    var userInfoId: Int = 0
    // 选中的用户位置
    var selectPos: Int = 0


    constructor() {
        email = ""
        password = ""
        name = ""
        firstName=""
        lastName=""
        gender = -1
        birthdayYear = -1
        birthdayMonth = -1
        birthdayDay = -1
        weight=-1f
        height=-1.0
        unit=0
        country=""
        // On a device whose locale country is "CN", locale becomes "CN"; if the context, its
        // configuration or the locale is null, it becomes "".
        locale=GlobalApplication.context?.resources?.configuration?.locale?.country?:""
        userInfoId = 0
        selectPos = 0
    }

    /**
     * Leaves email, password, firstName and lastName at "" and always resets selectPos to 0.
     */
    constructor(name: String,
                gender: Int,
                birthdayYear: Int,
                birthdayMonth: Int,
                birthdayDay: Int,
                weight: Float,
                height: Double,
                unit: Int,
                country: String,
                isRegister: String,
                userInfoId: Int) {
        this.name = name
        this.gender = gender
        this.birthdayYear = birthdayYear
        this.birthdayMonth = birthdayMonth
        this.birthdayDay = birthdayDay
        this.weight=weight
        this.height=height
        this.unit=unit
        this.country=country
        this.locale=GlobalApplication.context?.resources?.configuration?.locale?.country?:""
        this.isRegister = isRegister
        this.selectPos = 0
        this.userInfoId = userInfoId
    }

    /**
     * Works like the name-based constructor, except that name stays "" while firstName and
     * lastName are set.
     */
    constructor(firstName: String,
                lastName: String,
                gender: Int,
                birthdayYear: Int,
                birthdayMonth: Int,
                birthdayDay: Int,
                weight: Float,
                height: Double,
                unit: Int,
                country: String,
                isRegister: String,
                userInfoId: Int) {
        this.firstName= firstName
        this.lastName= lastName
        this.gender = gender
        this.birthdayYear = birthdayYear
        this.birthdayMonth = birthdayMonth
        this.birthdayDay = birthdayDay
        this.weight=weight
        this.height=height
        this.unit=unit
        this.country=country
        this.locale=GlobalApplication.context?.resources?.configuration?.locale?.country?:""
        this.isRegister = isRegister
        this.selectPos = 0
        this.userInfoId = userInfoId
    }

    override fun toString(): String {
        return "UserInfo{" +
                "isThirdPartyLogin=" + isThirdPartyLogin +
                ", email='" + email + '\'' +
                ", password='" + password + '\'' +
                ", name='" + name + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", gender=" + gender +
                ", birthdayYear=" + birthdayYear +
                ", birthdayMonth=" + birthdayMonth +
                ", birthdayDay=" + birthdayDay +
                ", weight=" + weight +
                ", height=" + height +
                ", unit=" + unit +
                ", gender=" + gender +
                ", country='" + country + '\'' +
                ", locale='" + locale + '\'' +
                ", isRegister='" + isRegister + '\'' +
                ", selectPos=" + selectPos +
                "}"
    }
}
