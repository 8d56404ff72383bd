/*
 * An API call's outcome; Error extends APIResult<Nothing>, so it fits any APIResult<T>.
 */
package cn.briletia.gumpert.common.model

import cn.briletia.gumpert.common.net.APIException

sealed class APIResult<out T> {
    data class Success<out T>(val data: T) : APIResult<T>()

    data class Error(val exception: APIException) : APIResult<Nothing>()
}
