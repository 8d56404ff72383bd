/*
 * One service entry: an icon and the address that a click opens.
 */
package cn.briletia.gumpert.blacklord.model.beans

data class MineService(var icon: String = "", var url: String = "")
