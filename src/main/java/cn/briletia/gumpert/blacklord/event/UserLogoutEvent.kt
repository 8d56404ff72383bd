/*
 * Posted by AccountSession.logout each time the session is cleared; it carries no data.
 */
package cn.briletia.gumpert.blacklord.event

import com.jeremyliao.liveeventbus.core.LiveEvent

class UserLogoutEvent : LiveEvent
