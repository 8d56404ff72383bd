/*
 * One page of recommended goods for the mine page.
 */
package cn.briletia.gumpert.blacklord.model.beans

data class MineRecommends(var page: Int = 1, var list: ArrayList<RecommendGood> = ArrayList())
