/*
 * The service entries that the mine page shows through its services adapter.
 */
package cn.briletia.gumpert.blacklord.model.beans

data class MinePageConfig(var services: List<MineService> = emptyList())
