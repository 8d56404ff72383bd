/*
 * Extends BaseRepository so that a request error whose status equals the session-invalid code logs
 * the user out before the error result reaches the caller.
 */
package app.net.api

import app.account.AccountSession
import app.codes.ResultCodes
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.gumpert.common.net.BaseRepository

open class MerkavaRepository : BaseRepository() {

    override fun handleException(
        exception: Exception,
        errorMessage: String
    ): APIResult.Error {
        val result = super.handleException(exception, errorMessage)
        // 1004: the session is no longer valid
        if(result.exception.status == ResultCodes.SESSION_INVALID){
            AccountSession.logout()
        }
        return result
    }
}
