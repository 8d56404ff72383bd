/*
 * Adds navigateUp overloads to NavController, and both hand the work to NavigationUI.
 */
package app.navigation

import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI

fun NavController.navigateUp(drawerLayout: DrawerLayout?): Boolean {
    // A new configuration is built from the graph on each call. Its fallback listener returns
    // false, so when up navigation cannot be handled the call reports false.
    val appBarConfiguration = AppBarConfiguration.Builder(graph)
        .setDrawerLayout(drawerLayout)
        .setFallbackOnNavigateUpListener(NavigateUpListener { false })
        .build()
    return NavigationUI.navigateUp(this, appBarConfiguration)
}

fun NavController.navigateUp(appBarConfiguration: AppBarConfiguration): Boolean {
    return NavigationUI.navigateUp(this, appBarConfiguration)
}
