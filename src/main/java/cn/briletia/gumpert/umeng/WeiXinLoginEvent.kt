/*
 * An auth answer posted as a LiveEvent; state and code are never null, and errcode is kept as
 * given.
 */
package cn.briletia.gumpert.umeng

import com.jeremyliao.liveeventbus.core.LiveEvent

/**
 * WeChat's auth answer; a missing state or code becomes "".
 */
class WeiXinLoginEvent(state: String?, code: String?, val errcode: Int) : LiveEvent {
    val state: String = state ?: ""
    val code: String = code ?: ""
}
