/*
 * Declares suspend Retrofit endpoints that fetch a single question, answer or observation by id,
 * and paged lists of observations and issues. Each list call takes an application id, page number,
 * page size, order string and an optional updated_since value. Retrofit leaves out a query
 * parameter whose value is null, so passing null fetches the list without that filter.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.Issue
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.PagedList
import com.elrilix.whitelabel.model.Question

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface CoroutineRetrofitService {

    @GET("questions/{id}/")
    suspend fun getQuestion(@Path("id") id: Long): Question?

    @GET("answers/{id}/")
    suspend fun getAnswer(@Path("id") id: Long): Answer?

    @GET("observations/")
    suspend fun getObservations(@Query("application") appId: Long,
                                @Query("page") page: Int,
                                @Query("page_size") pageSize: Int,
                                @Query("order") order: String,
                                @Query("updated_since") updatedSince: String?): PagedList<Observation>

    @GET("observations/{id}/")
    suspend fun getObservation(@Path("id") id: Long): Observation?

    @GET("issues/")
    suspend fun getIssues(@Query("application") appId: Long,
                          @Query("page") page: Int,
                          @Query("page_size") pageSize: Int,
                          @Query("order") order: String,
                          @Query("updated_since") updatedSince: String?): PagedList<Issue>

}
