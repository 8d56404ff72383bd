/*
 * Turns API calls into APIResult values, so callers handle a Success or an Error instead of
 * catching exceptions.
 */
package cn.briletia.gumpert.common.net

import cn.briletia.gumpert.common.model.APIResult
import kotlinx.coroutines.CancellationException

open class BaseRepository {

    /**
     * Runs one API call. Only SUCCESS_STATUS gives Success; any other status and any exception go
     * through handleException. Cancellation is passed on, not turned into an Error.
     */
    suspend fun <T> safeApiCall(call: suspend () -> APIResponse<T>, errorMessage: String): APIResult<T> {
        return try {
            val response = call()
            if (response.status == APIResponse.SUCCESS_STATUS) {
                @Suppress("UNCHECKED_CAST")
                APIResult.Success(response.data as T)
            } else {
                // The server's status is kept; for example, status 3 with no message gives an
                // Error with status 3 and errorMessage.
                handleException(APIException(response.status, response.message ?: errorMessage), errorMessage)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            handleException(e, errorMessage)
        }
    }

    open fun handleException(exception: Exception, errorMessage: String): APIResult.Error {
        // Any other exception gets NETWORK_ERROR_STATUS and keeps its own message, or errorMessage
        // when it has none.
        val apiException = exception as? APIException
            ?: APIException(APIException.NETWORK_ERROR_STATUS, exception.message ?: errorMessage)
        return APIResult.Error(apiException)
    }
}
