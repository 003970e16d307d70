package com.sellelor.podcast.studio.ui.group.net

import com.sellelor.podcast.studio.network.objects.MediaFileRequest
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.concurrent.Executor

/**
 * The CoCast session server. Refusals come as a non-2xx status with an ErrorResponse body.
 * Audio does not go through here but to the session's udpHost:udpPort.
 */
interface CoCastApi {

    @POST("users")
    fun register(@Body request: RegisterSessionRequest): Call<User>

    /** The caller becomes the host; uploadToken lets the server store the recording as the host's media. */
    @POST("sessions")
    fun createSession(@Body request: CreateSessionRequest): Call<SessionResponse>

    @POST("sessions/join")
    fun joinSession(@Body request: JoinSessionRequest): Call<SessionResponse>

    @GET("sessions/{sessionId}")
    fun roomStatus(@Path("sessionId") sessionId: String): Call<RoomStatus>

    /** Host only. Answers with the recording as stored in the host's media library. */
    @POST("sessions/{sessionId}/end")
    fun endSession(@Path("sessionId") sessionId: String, @Query("userId") userId: String): Call<MediaFileRequest>

    companion object {
        fun create(callbackExecutor: Executor): CoCastApi = Retrofit.Builder()
                .baseUrl(System.getProperty("cocast.api.url", "https://cocast.studio.example/"))
                .callbackExecutor(callbackExecutor)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CoCastApi::class.java)
    }
}
