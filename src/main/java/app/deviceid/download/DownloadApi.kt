/*
 * Declares a Retrofit endpoint that streams the body of a given URL, created once per process. An
 * absolute @Url replaces the GitHub base URL, and @Streaming leaves the body unbuffered, so
 * callers read and close it themselves.
 */
package app.deviceid.download

import okhttp3.ResponseBody

import retrofit2.converter.gson.GsonConverterFactory

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadApi {

  @Streaming
  @GET
  fun download(@Url url: String): Call<ResponseBody?>

  companion object {
    @Volatile
    private var cachedApi: DownloadApi? = null

    // Lazily creates the shared instance (double-checked locking)
    fun getApi(): DownloadApi {
      if (cachedApi != null) return this.cachedApi!!
      return synchronized(DownloadApi::class.java) {
        // A second check under the lock stops two threads that both saw null from each building an
        // instance.
        cachedApi?.let { return@synchronized it }
        val retrofit: Retrofit =
          Retrofit.Builder()
            .baseUrl("https://api.github.com/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        cachedApi = retrofit.create(DownloadApi::class.java)
        return@synchronized cachedApi!!
      }
    }
  }
}
