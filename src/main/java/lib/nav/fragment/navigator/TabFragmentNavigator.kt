/*
 * Switches tabs by hiding the current fragment and then showing or adding the target, all in one
 * transaction.
 */
package lib.nav.fragment.navigator

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator

/**
 * A navigator for tabs: each destination's fragment is created once, tagged with the destination
 * id, and afterwards only shown or hidden, so a tab keeps its state.
 */
@Navigator.Name("tab_fragment")
class TabFragmentNavigator(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private val containerId: Int
) : FragmentNavigator(context, fragmentManager, containerId) {

    override fun navigate(
        destination: Destination,
        args: Bundle?,
        navOptions: NavOptions?,
        navigatorExtras: Navigator.Extras?
    ): NavDestination? {
        // Committing after the state is saved would throw, so the navigation is dropped, and null
        // reports that nothing was navigated.
        if (fragmentManager.isStateSaved) return null
        val tag = destination.id.toString()
        val transaction = fragmentManager.beginTransaction()
        var fragment = fragmentManager.findFragmentByTag(tag)
        // The primary navigation fragment, which each call sets below, marks the tab now shown.
        val current = fragmentManager.primaryNavigationFragment
        if (current != null && current != fragment) {
            transaction.hide(current)
        }
        if (fragment == null) {
            // args are used only here, when the tab is first created; later navigations to that
            // tab ignore their own args.
            fragment = fragmentManager.fragmentFactory.instantiate(context.classLoader, destination.className)
            fragment.arguments = args
            transaction.add(containerId, fragment, tag)
        } else {
            transaction.show(fragment)
        }
        transaction.setPrimaryNavigationFragment(fragment)
        transaction.setReorderingAllowed(true)
        // commit() runs the transaction later on the main thread, not at once.
        transaction.commit()
        return destination
    }
}
