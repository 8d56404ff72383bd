/*
 * Reports ready only when both the ready flag and the separately set enabled flag are true.
 */
package app.web.flags

object WebFlags {
    private var ready = false
    private var enabled = false
    var isReady: Boolean
        get() = ready && enabled
        set(value) {
            ready = value
        }

    fun setEnabled(value: Boolean) {
        enabled = value
    }

}
