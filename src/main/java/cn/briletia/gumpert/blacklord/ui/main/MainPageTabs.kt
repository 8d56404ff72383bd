/*
 * The tabs that EXTRA_JUMP_TO_TAB can ask MainActivity to select.
 */
package cn.briletia.gumpert.blacklord.ui.main

enum class MainPageTabs {
    CARD_PAGE,
    MINE
}
