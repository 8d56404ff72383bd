/*
 * Posted by AccountSession with the user who has just logged in.
 */
package cn.briletia.gumpert.blacklord.event

import cn.briletia.gumpert.blacklord.model.beans.UserInfo
import com.jeremyliao.liveeventbus.core.LiveEvent

class UserLoginEvent(val user: UserInfo) : LiveEvent
