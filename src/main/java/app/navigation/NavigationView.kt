/*
 * Lets a drawer NavigationView be bound to a NavController as a member-style call, and hands the
 * work entirely to NavigationUI.
 */
package app.navigation

import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI
import com.google.android.material.navigation.NavigationView

fun NavigationView.setupWithNavController(navController: NavController) {
    NavigationUI.setupWithNavController(this, navController)
}
