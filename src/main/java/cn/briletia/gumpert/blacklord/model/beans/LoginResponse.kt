/*
 * The login answer; AccountSession stores both the user and the token from it.
 */
package cn.briletia.gumpert.blacklord.model.beans

data class LoginResponse(var user_info: UserInfo? = null, var token: String = "")
