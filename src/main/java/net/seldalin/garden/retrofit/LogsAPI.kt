/*
 * Declares a Retrofit POST that sends an Entities.AppLog as the request body, with an untyped
 * response.
 */
package net.seldalin.garden.retrofit

import net.seldalin.garden.Entities
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface LogsAPI {
    @POST("install_logs/create")
    fun log(
        @Body log: Entities.AppLog
    ): Call<Any>
}
