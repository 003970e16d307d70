/*
 * Declares the podcast studio backend's HTTP endpoints as Retrofit methods. Retrofit builds the
 * implementation, and each method returns a Call that is not yet run; the caller starts it with
 * execute or enqueue. Paths have no leading slash, so they resolve against the base URL of the
 * Retrofit instance. Each response is converted into the class named in its Call, and several of
 * those classes wrap a payload with a status string and an error object.
 */
package com.sellelor.podcast.studio.network;

import com.sellelor.podcast.studio.network.objects.CategoryRequest;
import com.sellelor.podcast.studio.network.objects.CityRequest;
import com.sellelor.podcast.studio.network.objects.CountryRequest;
import com.sellelor.podcast.studio.network.objects.EpisodeInfoRequest;
import com.sellelor.podcast.studio.network.objects.EpisodeRequest;
import com.sellelor.podcast.studio.network.objects.LanguageRequest;
import com.sellelor.podcast.studio.network.objects.MediaFileRequest;
import com.sellelor.podcast.studio.network.objects.MediaLibraryRequest;
import com.sellelor.podcast.studio.network.objects.PodcastRequest;
import com.sellelor.podcast.studio.network.objects.PodcastUpdate;
import com.sellelor.podcast.studio.network.objects.ProfileRequest;
import com.sellelor.podcast.studio.network.objects.PublishEpisodeRequest;
import com.sellelor.podcast.studio.network.objects.RequestStatus;
import com.sellelor.podcast.studio.network.objects.StatsRequest;
import com.sellelor.podcast.studio.network.objects.UserRequest;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Package-private, so only code in the network package can reach these endpoints.
 */
interface PodcastStudioApi {

    @POST("user/media")
    @Headers({
            "Accept: application/json",
            "Content-Type: application/octet-stream"
    })
    Call<MediaFileRequest> uploadMedia(@Query("filename") String filename, @Header("content_type") String contentType,
                                       @Header("content_length") Long contentLength,
                                       @Body RequestBody media);

    /**
     * The credentials are form-encoded, and a null username or password is left out of the form
     * rather than sent empty.
     */
    @FormUrlEncoded
    @POST("session")
    Call<UserRequest> login(@Field("username") String username, @Field("password") String password);

    /**
     * Takes no arguments, so nothing in the request itself names the session to end.
     */
    @DELETE("session")
    Call<UserRequest> logout();

    @GET("countries")
    Call<CountryRequest> getCountries();

    /**
     * per_page and page are primitives, so both are always in the query. getCategories,
     * getMediaLibrary and getEpisodes page the same way.
     */
    @GET("cities")
    Call<CityRequest> getCities(@Query("per_page") int perPage, @Query("page") int page);

    /**
     * The token goes in the form body, while provider and auto go in the URL. isSignUp is sent as
     * the auto flag here, but connectAndSignUp sends it as create.
     */
    @FormUrlEncoded
    @POST("session/connect")
    Call<UserRequest> connectSession(@Field("token") String token,
                                     @Query("provider")  String provider,
                                     @Query("auto") boolean isSignUp);

    /**
     * Uses the same endpoint as connectSession but adds the create flag and the consent fields.
     * The four booleans are primitives, so each is always sent as true or false.
     */
    @FormUrlEncoded
    @POST("session/connect")
    Call<UserRequest> connectAndSignUp(@Field("token") String token,
                                       @Query("provider") String provider,
                                       @Query("create")  boolean isSignUp,
                                       @Field("age_confirmation") boolean ageConfirmation,
                                       @Field("consent_signature") String consentSignature,
                                       @Field("agree_tos") boolean agreeTos,
                                       @Field("privacy_policy_accepted") boolean privacyPolicyAccepted);




    /**
     * from and to go into the query exactly as given, with no formatting here, and a null one is
     * omitted. episodes is always sent.
     */
    @GET("user/podcast/stats")
    Call<StatsRequest> getPodcastStats(@Query("from") String from , @Query("to") String to ,
                                       @Query("episodes") boolean episodes );

    /**
     * itunesEpisode, itunesSeason and downloadable are boxed, so passing null drops that field
     * from the form. For example, itunesEpisode 3 is sent as "3" and null is not sent at all.
     * explicit is a String, not a boolean.
     */
    @FormUrlEncoded
    @POST("user/episodes")
    Call<PublishEpisodeRequest> publishEpisode(@Field("media_guid") String mediaGuid,
                                               @Field("quality") String quality ,
                                      @Field("image_guid") String imageGuid ,
                                      @Field("title") String title ,
                                      @Field("itunes_type") String itunesType ,
                                      @Field("itunes_episode") Integer itunesEpisode ,
                                      @Field("itunes_season") Integer itunesSeason ,
                                      @Field("tags") String tags ,
                                      @Field("downloadable") Boolean downloadable ,
                                      @Field("description") String description ,
                                               @Field("explicit") String explicit);

    /**
     * The id is URL-encoded into the path segment before the request is built.
     */
    @DELETE("user/episodes/{id}")
    Call<RequestStatus> deleteEpisode(@Path("id") String id );

    @GET("user/media/{id}")
    Call<MediaFileRequest> getMediaFile(@Path("id") String id);

    /**
     * The signature header and consentSignature (the consent_signature form field) are different values.
     * The Date string is sent verbatim as a header.
     */
    @FormUrlEncoded
    @POST("user")
    Call<UserRequest> createUser(@Header("Date") String date, @Header("X-Signature") String signature, @Field("full_name") String fullName,
                                 @Field("email") String email, @Field("password") String password,
                                 @Field("age_confirmation") boolean ageConfirmation,  @Field("consent_signature") String consentSignature,
                                 @Field("agree_tos")boolean agreeTos,
                                 @Field("privacy_policy_accepted")boolean privacyAccepted);

    /**
     * type filters the list, and a null type is omitted from the query.
     */
    @GET("categories")
    Call<CategoryRequest> getCategories(@Query("type") String type, @Query("per_page") int perPage, @Query("page") int page);

    /**
     * Only image_guid, title and description can be sent, and any of them passed as null is left
     * out of the form.
     */
    @FormUrlEncoded
    @PUT("user/episodes/{id}")
    Call<RequestStatus> updateEpisode(@Path("id") String id, @Field("image_guid") String imageGuid , @Field("title") String title,
                                      @Field("description") String description);

    @FormUrlEncoded
    @POST("magic_links")
    Call<UserRequest> requestMagicLink(@Field("type") String type);

    @DELETE("user/media/{id}")
    Call<RequestStatus> deleteMedia(@Path("id") String id);


    @PUT("user/media/{id}")
    Call<RequestStatus> renameMedia(@Path("id") String id, @Query("filename") String filename);

    /**
     * The Java parameter type is sent under the query key types.
     */
    @GET("user/media")
    Call<MediaLibraryRequest> getMediaLibrary(@Query("types") String type, @Query("per_page") int perPage, @Query("page") int page);

    @GET("languages")
    Call<LanguageRequest> getLanguages();

    @GET("user/podcast")
    Call<PodcastRequest> getPodcast();

    /**
     * The whole PodcastUpdate object is converted into the request body, unlike the form-encoded
     * endpoints.
     */
    @PUT("user/podcast")
    Call<RequestStatus> updatePodcast(@Body PodcastUpdate podcastUpdate);

    @GET("profiles/{profile}")
    Call<ProfileRequest> getProfile( @Path("profile") String profile );

    @GET("user")
    Call<UserRequest> getUser();

    @GET("user/episodes")
    Call<EpisodeRequest> getEpisodes(@Query("per_page") int perPage, @Query("page") int page);

    /**
     * Returns an EpisodeInfoRequest envelope whose payload is an EpisodeInfo, not an Episode.
     */
    @GET("user/episodes/{episode}")
    Call<EpisodeInfoRequest> getEpisodeInfo(@Path("episode") String episodeGuid);
}
