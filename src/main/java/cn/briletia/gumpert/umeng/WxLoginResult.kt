/*
 * Pairs an optional auth code with a message.
 */
package cn.briletia.gumpert.umeng

class WxLoginResult(val authCode: String?, val message: String)
