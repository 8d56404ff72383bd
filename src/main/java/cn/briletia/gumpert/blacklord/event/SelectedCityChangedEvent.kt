/*
 * LiveEventBus event that carries the city the user has just picked.
 */
package cn.briletia.gumpert.blacklord.event

import cn.briletia.gumpert.common.model.WeicheCity
import com.jeremyliao.liveeventbus.core.LiveEvent

class SelectedCityChangedEvent(val city: WeicheCity) : LiveEvent
