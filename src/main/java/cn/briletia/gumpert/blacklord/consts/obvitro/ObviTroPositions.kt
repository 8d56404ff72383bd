/*
 * Screen spots that can show ads; ObviTroConfig turns each into a server key.
 */
package cn.briletia.gumpert.blacklord.consts.obvitro

enum class ObviTroPositions {
    SPLASH,
    EVENT_DIALOG,
    MINE_BANNER,
    MINE_SERVICES
}
