// Stand-in for the Umeng share SDK (not served here): the share targets.
package com.umeng.socialize.bean

/**
 * Umeng's enum also names other platforms, such as QQ and SINA.
 */
enum class SHARE_MEDIA { WEIXIN, WEIXIN_CIRCLE }
