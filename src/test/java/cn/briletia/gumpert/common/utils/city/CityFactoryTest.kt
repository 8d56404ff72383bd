/*
 * Checks CityFactory's city list. The application already loads the list at start, and a further
 * initAllCities appends the raw list again instead of replacing it. Lookups by id and by name
 * therefore return the first match, which is the earlier copy.
 */
package cn.briletia.gumpert.common.utils.city

import app.account.awaitAppScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CityFactoryTest {

    @Test
    fun theApplicationLoadsEveryCrlfLineAndTheFirstMatchWins() {
        // Lets the load the application started finish first, so that before counts a full list.
        awaitAppScope()
        val before = CityFactory.allCities!!.size
        CityFactory.initAllCities(RuntimeEnvironment.getApplication())
        awaitAppScope()
        val cities = CityFactory.allCities!!
        // each load appends all 15 lines of raw/citylist, the last one (no line break) too
        assertEquals(before + 15, cities.size)
        val qingdao = CityFactory.getCityById(370200)!!
        assertEquals(listOf("青岛", "qingdao", "山东", "shandong"), with(qingdao) { listOf(city, cityPinyin, province, proPinyin) })
        assertEquals(120.382639, qingdao.longitude, 0.0)
        assertEquals(36.067082, qingdao.latitude, 0.0)
        assertSame(cities.first { it.city == "北京" }, CityFactory.getCityByName("北京"))
        assertSame(cities.first { it.id == 110100 }, CityFactory.getCityById(110100))
    }
}
