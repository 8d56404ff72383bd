/*
 * Checks the app's navigation glue against a real NavController: navigateUp with and without a
 * drawer, and BottomNavigationView and NavigationView kept in sync with the current destination.
 * The graph holds destinations 1 and 2 served by PlainNavigator, and the bottom menu adds an item
 * 9 with no matching destination. The steps depend on each other, because each assertion starts
 * from the destination the previous step left.
 */
package app.navigation

import android.os.Bundle
import android.view.*
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.*
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    // PlainNavigator accepts every navigation by returning the target destination and always
    // reports a successful pop. No activity or fragment is involved, so only the controller's back
    // stack changes.
    @Navigator.Name("plain")
    class PlainNavigator : Navigator<NavDestination>() {
        override fun createDestination() = NavDestination(this)
        override fun navigate(d: NavDestination, args: Bundle?, options: NavOptions?, extras: Extras?) = d
        override fun popBackStack() = true
    }

    @Test
    fun menusAndUpFollowTheNavController() {
        val a = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val nav = NavController(a.applicationContext)
        val plain = PlainNavigator().also { nav.navigatorProvider.addNavigator(it) }
        nav.graph = NavGraph(nav.navigatorProvider.getNavigator(NavGraphNavigator::class.java)).apply {
            for (i in 1..2) addDestination(plain.createDestination().apply { id = i })
            startDestination = 1
        }
        // Reads the current destination's id; the !! fails if the graph has no current
        // destination.
        fun at() = nav.currentDestination!!.id

        val drawer = DrawerLayout(a).apply { addView(View(a), DrawerLayout.LayoutParams(10, 10, Gravity.START)) }
        // At the start destination, navigateUp(null) has nothing to pop and returns false. With a
        // drawer, it opens the drawer instead and returns true.
        assertEquals(listOf(false, true), listOf(nav.navigateUp(null), nav.navigateUp(drawer)))
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        nav.navigate(2)
        // From destination 2, navigateUp pops back to 1 and returns true.
        assertEquals(listOf(true, 1), listOf(nav.navigateUp(null), at()))

        // Item 9 has no destination in the graph, so it is used to check the failing case.
        val bottom = BottomNavigationView(a).apply { for (i in listOf(1, 2, 9)) menu.add(0, i, 0, "$i") }
        bottom.setupWithNavController(nav)
        bottom.selectedItemId = 2
        assertEquals(2, at())
        nav.navigate(1)
        // Navigating through the controller moves the bottom bar's selection along with it.
        assertEquals(1, bottom.selectedItemId)
        // listOf evaluates in order. Item 2 navigates and returns true, leaving the controller at
        // 2; item 9 returns false and the controller stays at 2.
        assertEquals(listOf(true, 2, false, 2), listOf(bottom.menu.findItem(2).onNavDestinationSelected(nav), at(), bottom.menu.findItem(9).onNavDestinationSelected(nav), at()))

        val side = NavigationView(a).apply { menu.add(0, 1, 0, "1") }
        side.setupWithNavController(nav)
        // Triggering the side menu's item 1 navigates the controller to destination 1.
        side.menu.performIdentifierAction(1, 0)
        assertEquals(1, at())
    }
}
