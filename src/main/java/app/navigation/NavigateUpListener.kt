/*
 * Adapts a Kotlin lambda to the navigate-up listener interface, and the listener returns whatever
 * the lambda returns.
 */
package app.navigation

import androidx.navigation.ui.AppBarConfiguration

class NavigateUpListener(private val callback: () -> Boolean) :
    AppBarConfiguration.OnNavigateUpListener {
    override fun onNavigateUp(): Boolean = callback()
}
