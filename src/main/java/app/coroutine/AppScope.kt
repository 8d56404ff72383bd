package app.coroutine

import kotlin.coroutines.CoroutineContext
import l.b.c1
import l.b.f3
import l.b.m0
import l.b.s1

/**
 * A single process-wide scope whose context is built once.
 */
object AppScope : m0 {
    @s1
    private val context: CoroutineContext = c1.e().I0() + f3.c(null)
    
    override val coroutineContext: CoroutineContext
        get() = context
}
