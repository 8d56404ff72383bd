/*
 * Wraps the token that loginByShanYan sends to validateMobile.
 */
package cn.briletia.gumpert.blacklord.model.beans

data class ShanYanToken(var token: String = "")
