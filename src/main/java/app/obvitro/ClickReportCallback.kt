/*
 * Logs each asynchronous click-report GET by its URL: any HTTP response, whatever its status, logs
 * as success; an IOException logs as failure.
 */
package app.obvitro

import app.device.info.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class ClickReportCallback(private val url: String): Callback {

    override fun onResponse(call: Call, response: Response) {
        Logger.debugTagged("dspreportsuccess", url)
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.debugTagged("dspreportfailed", url)
    }
}
