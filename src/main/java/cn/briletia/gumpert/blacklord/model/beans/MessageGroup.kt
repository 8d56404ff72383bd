/*
 * One page of messages; MessageActivity shows each one as its title and content.
 */
package cn.briletia.gumpert.blacklord.model.beans

data class Message(var title: String = "", var content: String = "")

data class MessageGroup(var page: Int = 1, var list: List<Message> = emptyList())
