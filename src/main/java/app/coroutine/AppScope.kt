/*
 * Process-wide coroutine scope on the main thread; its parentless SupervisorJob keeps one child's
 * failure from cancelling the others.
 */
package app.coroutine

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AppScope : CoroutineScope {
    private val context: CoroutineContext = Dispatchers.Main.immediate + SupervisorJob(null)
    
    override val coroutineContext: CoroutineContext
        get() = context
}
