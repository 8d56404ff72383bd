/*
 * The main screen with bottom tabs; it also reacts to intents that switch the tab or reload the
 * card page. handleIntent runs for the first intent in initView and for later ones in onNewIntent,
 * and reloads reach BlackLordFragment through findCardPage. initData fetches the event-dialog ads
 * once and shows them in a dialog.
 */
package cn.briletia.gumpert.blacklord.ui.main

import android.content.Intent
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.ui.base.BaseActivity
import app.ui.nav.BottomNavController
import app.ui.nav.event.EventDialog
import cn.briletia.gumpert.advertisment.ObviTroManager
import cn.briletia.gumpert.blacklord.R
import cn.briletia.gumpert.blacklord.consts.obvitro.ObviTroPositions
import cn.briletia.gumpert.blacklord.ui.blacklord.BlackLordFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {

    companion object {
        /**
         * Holds a MainPageTabs value that chooses the tab to select.
         */
        const val EXTRA_JUMP_TO_TAB = "EXTRA_JUMP_TO_TAB"
        /**
         * A URL for the card page; it takes precedence over EXTRA_NEED_RELOAD.
         */
        const val EXTRA_RELOAD_URL = "EXTRA_RELOAD_URL"
        const val EXTRA_NEED_RELOAD = "EXTRA_NEED_RELOAD"
    }

    private val bottomNavController = BottomNavController()
    private lateinit var navView: BottomNavigationView
    private lateinit var navHostFragment: Fragment

    override fun getPageName() = "首页"

    override fun getLayoutId() = R.layout.activity_main

    override fun getTargetActivity(): Class<*>? = null

    override fun initView() {
        navView = findViewById(R.id.nav_view)
        navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        bottomNavController.setup(this, navView, navHostFragment, object : BottomNavController.NavItemCallback {
            override fun onItemReselected(item: MenuItem) {
                // Tapping the home tab while it is already selected reloads the card page.
                if (item.itemId == R.id.navigation_home) findCardPage()?.reload("reload")
            }

            override fun onItemSelected(item: MenuItem) = hideSoftKeyboard()
        })
        handleIntent(intent)
    }

    override fun initData() {
        lifecycleScope.launch {
            val ads = ObviTroManager.fetchAds(ObviTroPositions.EVENT_DIALOG)
            // Showing a dialog after the state is saved throws IllegalStateException, so the
            // dialog is skipped in that case.
            if (ads.isNotEmpty() && !supportFragmentManager.isStateSaved) {
                EventDialog(ArrayList(ads)).show(supportFragmentManager, "EVENT_DIALOG")
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent() in step with the intent just handled.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onBackPressed() {
        // The default back action runs only when syncSelectedItem returns false.
        if (!bottomNavController.syncSelectedItem()) super.onBackPressed()
    }

    private fun findCardPage(): BlackLordFragment? {
        // The tab's fragment is added by a pending transaction right after a navigation.
        navHostFragment.childFragmentManager.executePendingTransactions()
        return navHostFragment.childFragmentManager.fragments.filterIsInstance<BlackLordFragment>().firstOrNull()
    }

    private fun handleIntent(intent: Intent) {
        (intent.getSerializableExtra(EXTRA_JUMP_TO_TAB) as? MainPageTabs)?.let {
            // MINE selects the mine item; CARD_PAGE, like any other value, selects home.
            navView.selectedItemId = if (it == MainPageTabs.MINE) R.id.navigation_mine else R.id.navigation_home
        }
        val url = intent.getStringExtra(EXTRA_RELOAD_URL)
        // A non-empty URL is loaded and the flag is then ignored; with neither set, nothing
        // reloads.
        when {
            !url.isNullOrEmpty() -> findCardPage()?.reload(url)
            intent.getBooleanExtra(EXTRA_NEED_RELOAD, false) -> findCardPage()?.reload("reload")
        }
    }
}
