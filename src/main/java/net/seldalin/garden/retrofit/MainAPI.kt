/*
 * Declares a Retrofit GET to the checker endpoint that passes a token query parameter and parses
 * the reply as Entities.Status.
 */
package net.seldalin.garden.retrofit

import net.seldalin.garden.Entities
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface MainAPI {
    @GET("checker")
    fun status(@Query("token") token: String = "YOUR_API_TOKEN") : Call<Entities.Status>
}
