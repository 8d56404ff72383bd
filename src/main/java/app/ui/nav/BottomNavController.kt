package app.ui.nav

import android.content.Context
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavigatorProvider
import androidx.navigation.fragment.NavHostFragment
import cn.briletia.gumpert.blacklord.ui.blacklord.BlackLordFragment
import cn.briletia.gumpert.blacklord.ui.mine.MineFragment
import cn.briletia.gumpert.duoduo.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import lib.nav.fragment.navigator.TabFragmentNavigator

class BottomNavController {

    /**
     * Both fields are set only in setup, so calling any navigate or sync method first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var navView: BottomNavigationView
    private lateinit var navController: NavController

    interface NavItemCallback {
        fun onItemReselected(item: MenuItem)
        fun onItemSelected(item: MenuItem)
    }

    /**
     * Destination ids must equal the bottom view's menu item ids, because item selection navigates
     * with the tapped item's id.
     */
    private fun createGraph(context: Context, provider: NavigatorProvider, fragmentNavigator: TabFragmentNavigator): NavGraph {
        return NavGraph(NavGraphNavigator(provider)).apply {
            val homeDestination = fragmentNavigator.createDestination().apply {
                id = R.id.navigation_home
                setClassName(BlackLordFragment::class.java.name)
                label = context.getString(R.string.title_main_tab)
            }
            addDestination(homeDestination)
            val mineDestination = fragmentNavigator.createDestination().apply {
                id = R.id.navigation_mine
                setClassName(MineFragment::class.java.name)
                label = context.getString(R.string.title_mine_tab)
            }
            addDestination(mineDestination)

            startDestination = R.id.navigation_home
        }
    }

    fun setup(context: Context, navView: BottomNavigationView, navHostFragment: Fragment, callback: NavItemCallback) {
        this.navView = navView
        navController = NavHostFragment.findNavController(navHostFragment)

        val fragmentNavigator = TabFragmentNavigator(context, navHostFragment.childFragmentManager, navHostFragment.id)
        // The navigator is registered before the graph is assigned, because assigning a graph
        // navigates to its start destination through its registered navigator.
        val provider = navController.navigatorProvider.apply {
            addNavigator(fragmentNavigator)
        }

        // 设置 NavGraph
        navController.graph = createGraph(context, provider, fragmentNavigator)

        // Returning true keeps the tapped item shown as selected. Tapping the current tab again
        // goes only to the reselect callback and does not navigate.
        navView.setOnNavigationItemSelectedListener {
            navController.navigate(it.itemId)
            callback.onItemSelected(it)
            true
        }
        navView.setOnNavigationItemReselectedListener {
            callback.onItemReselected(it)
        }
    }

    /**
     * Both go through the bar, so its selection follows; the selection listener navigates.
     */
    fun navigateToHome() {
        navView.selectedItemId = R.id.navigation_home
    }

    fun navigateToMine() {
        navView.selectedItemId = R.id.navigation_mine
    }

    /**
     * Returns true only when it moved the selection back to the start tab, and false when already
     * there. A missing current destination gives -1, which matches no id, so it also reselects the
     * start tab.
     */
    fun syncSelectedItem(): Boolean {
        val destinationId = (navController.currentDestination?.id ?: -1)
        val graphId = navController.graph.startDestination
        if (destinationId != graphId) {
            // Setting selectedItemId fires the selection listener above, which performs the
            // navigation and the callback.
            navView.selectedItemId = graphId
            return true
        }
        return false
    }
}
