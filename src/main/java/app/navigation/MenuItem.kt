/*
 * Adds an extension that navigates to the destination matching a menu item's id and returns
 * whether NavigationUI handled it.
 */
package app.navigation

import android.view.MenuItem
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI

fun MenuItem.onNavDestinationSelected(navController: NavController): Boolean {
    return NavigationUI.onNavDestinationSelected(this, navController)
}
