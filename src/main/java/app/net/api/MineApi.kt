/*
 * Retrofit endpoints for the "my" page: its configuration, with an unread_at value passed through,
 * and a paged list of recommendations. Both calls are scoped by city id and sent as query
 * parameters.
 */
package app.net.api

import cn.briletia.gumpert.blacklord.model.beans.MinePageConfig
import cn.briletia.gumpert.blacklord.model.beans.MineRecommends
import cn.briletia.gumpert.common.net.APIResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface MineApi {

    @GET("api/merkava/my")
    suspend fun getMineConfig(
        @Query("city_id") city_id: Int,
        @Query("unread_at") unread_at: Long,
    ): APIResponse<MinePageConfig>

    @GET("api/merkava/recommends")
    suspend fun getRecommends(
        @Query("city_id") city_id: Int,
        @Query("page") page: Int
    ): APIResponse<MineRecommends>


}
