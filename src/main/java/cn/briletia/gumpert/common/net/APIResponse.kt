/*
 * One decoded answer: a status, an optional message and optional data.
 */
package cn.briletia.gumpert.common.net

/**
 * The wrapper every API answer comes in. Any status other than SUCCESS_STATUS is an error.
 */
data class APIResponse<out T>(val status: Int, val message: String?, val data: T?) {
    companion object {
        const val SUCCESS_STATUS = 0
    }
}
