/*
 * The exception an APIResult.Error carries, with a status code beside the message.
 */
package cn.briletia.gumpert.common.net

/**
 * status is the server's status, or NETWORK_ERROR_STATUS when no answer was read.
 */
class APIException(val status: Int, message: String) : Exception(message) {
    companion object {
        const val NETWORK_ERROR_STATUS = -1
    }
}
