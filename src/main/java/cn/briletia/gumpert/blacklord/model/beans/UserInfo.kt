/*
 * The logged-in user, which AccountSession stores in preferences as JSON.
 */
package cn.briletia.gumpert.blacklord.model.beans

data class UserInfo(var id: Long = 0, var mobile: String = "", var nickname: String = "", var avatar: String = "")
