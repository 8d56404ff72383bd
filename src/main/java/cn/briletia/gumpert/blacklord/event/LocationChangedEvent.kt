/*
 * LiveEventBus event that carries a new location from the AMap SDK.
 */
package cn.briletia.gumpert.blacklord.event

import com.amap.api.location.AMapLocation
import com.jeremyliao.liveeventbus.core.LiveEvent

class LocationChangedEvent(val location: AMapLocation) : LiveEvent
