/*
 * Process-wide entry point for the studio REST API: it builds one Retrofit client over OkHttp with
 * Gson conversion, 60-second timeouts and header, cookie and logging interceptors, and exposes
 * thin wrappers that return unexecuted Calls for callers to enqueue. It also owns the SessionStore
 * shared with callers through getSessionStore. checkResponse is the common check on a response
 * body, and on one specific error code with a stored token it clears the session and restarts the
 * app at ShowcaseActivity.
 */
package com.sellelor.podcast.studio.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import okhttp3.OkHttpClient;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import com.sellelor.podcast.studio.network.objects.RestRequest;
import com.sellelor.podcast.studio.network.objects.StatsRequest;
import com.sellelor.podcast.studio.network.objects.UserRequest;
import com.sellelor.podcast.studio.ui.showcase.ShowcaseActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Path;

import network.interceptors.RequestHeaderInterceptor;
import network.interceptors.SetCookieInterceptor;

@SuppressLint("StaticFieldLeak")
public class RestBridge {

    /**
     * Providers are sent by lowercased enum name, so GOOGLE goes out as "google".
     */
    public enum ConnectionProvider {
        FACEBOOK, GOOGLE, APPLE
    }

    /**
     * volatile is needed so the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    private static volatile RestBridge instance;
    private PodcastStudioApi api;
    private SessionStore session;
    private Context appContext;

    private RestBridge(Context context) {


        // serializeNulls writes null fields as JSON null instead of leaving them out.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();

        // The base URL can be replaced through the studio.api.url system property, and otherwise
        // the built-in default is used.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(System.getProperty("studio.api.url", "https://api.studio.example/v2/"))
                .addConverterFactory(GsonConverterFactory.create(gson));

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.writeTimeout(60, TimeUnit.SECONDS);

        // Add interceptors to the http client
        httpClient.interceptors().add(new RequestHeaderInterceptor(context));
        // Application interceptors run in the order added, so the logging interceptor added last
        // sees each request after the header and cookie interceptors.
        httpClient.interceptors().add(new SetCookieInterceptor(context));

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Request lines only; bodies and headers carry passwords and session cookies
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        httpClient.interceptors().add(logging);

        builder.client(httpClient.build());

        api = builder.build().create(PodcastStudioApi.class);

        // Built from the context of the first getInstance call; contexts passed in later calls are
        // ignored.
        session = new SessionStore(context);

        // Store application context to allow application-wide intents
        appContext = context.getApplicationContext();
    }

    public static RestBridge getInstance(Context context) {
        // Only the first call creates the instance; later calls return it and never use their
        // context.
        if (instance == null) {
            synchronized (RestBridge.class) {
                if (instance == null) {
                    instance = new RestBridge(context);
                }
            }
        }

        return instance;
    }

    public Call<RequestStatus> updateEpisode(String episodeUuid, String imageGuid, String title, String description) {
        return api.updateEpisode(episodeUuid, imageGuid, title, description);
    }

    public Call<RequestStatus> updatePodcast(PodcastUpdate podcast) {
        return api.updatePodcast(podcast);
    }

    public Call<MediaFileRequest> uploadMediaFile(File file, String mimeType) {
        // Plain uploads go through the progress variant with a listener that discards every
        // report.
        return uploadMediaFileWithProgress(file, mimeType, (numBytes, totalBytes) -> ignoreProgress(numBytes, totalBytes));

    }

    public Call<MediaFileRequest> uploadMediaFileWithProgress(File file,
            String mimeType,
            ProgressRequestBody.ProgressListener listener) {

        ProgressRequestBody fileBody = new ProgressRequestBody(file, listener);

        // The length is read once here and sent as a request parameter; the body reads it again
        // when it is written.
        return api.uploadMedia(file.getName(), mimeType, fileBody.contentLength(), fileBody);
    }

    public boolean checkResponse(RestRequest response) {
        // Expects a non-null status, which is compared without regard to case, so "Success" also
        // counts.
        boolean success = response.getStatus().equalsIgnoreCase("success");
        com.sellelor.podcast.studio.network.objects.Error error = response.getError();

        // Success needs both a success status and no error object; a success status with an error
        // present still returns false.
        if (error == null && success) {
            return true;
        }

        // The sign-out branch runs only for error code 122 while a token is stored, and false is
        // returned whether or not it runs.
        if (error != null && error.getCode() != null && (error.getCode().intValue()
                == 122) && session.getSessionToken() != null) {

            // Clear session and open sign in activity if a session is present, but not valid
            session.clearSession();

            // Make sure to sign out user of Facebook
            LoginManager.getInstance().logOut();

            Intent logoutIntent = new Intent(appContext, ShowcaseActivity.class);
            // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
            // drops the existing task's activities.
            logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appContext.startActivity(logoutIntent);
        }

        return false;
    }

    public Call<UserRequest> signUpWithProvider(String token, ConnectionProvider provider,
            boolean ageConfirmation, String consentSignature) {
        // Apart from ageConfirmation and the signature, the boolean arguments are fixed to true.
        return api.connectAndSignUp(token, provider.name().toLowerCase(), true,
                ageConfirmation, consentSignature, true, true);
    }

    public Call<UserRequest> registerUser(String date, String signature, String fullName,
            String email, String password, boolean ageConfirmation, String consentSignature) {
        // The signature is sent with a "v1:" prefix, so "abc" goes out as "v1:abc".
        return api.createUser(date, "v1:" + signature, fullName,
                email, password, ageConfirmation, consentSignature, true, true);
    }

    public Call<RequestStatus> deleteEpisode(String episodeUuid) {
        return api.deleteEpisode(episodeUuid);
    }

    public Call<RequestStatus> deleteMedia(String mediaUuid) {
        return api.deleteMedia(mediaUuid);
    }

    public Call<CategoryRequest> getCategories(String language, int page, int perPage) {
        // The wrapper takes page before perPage but passes them to the API in the reverse order;
        // getCities does the same.
        return api.getCategories(language, perPage, page);
    }

    public Call<CityRequest> getCities(int page, int perPage) {
        return api.getCities(perPage, page);
    }

    public SessionStore getSessionStore() {
        return session;
    }

    public Call<CountryRequest> getCountries() {
        return api.getCountries();
    }

    public Call<EpisodeInfoRequest> getEpisodeInfo(String episodeUuid) {
        return api.getEpisodeInfo(episodeUuid);
    }

    public Call<EpisodeRequest> getEpisodes(int perPage, int page) {
        return api.getEpisodes(perPage, page);
    }

    public Call<LanguageRequest> getLanguages() {
        return api.getLanguages();
    }

    public Call<MediaFileRequest> getMediaFile(String mediaFileUuid) {
        return api.getMediaFile(mediaFileUuid);
    }

    public Call<MediaLibraryRequest> getMediaLibrary(String type, int perPage, int page) {
        return api.getMediaLibrary(type, perPage, page);
    }

    public Call<PodcastRequest> getPodcasts() {
        return api.getPodcast();
    }

    public Call<StatsRequest> getStats(String from, String to, boolean includeEps) {
        return api.getPodcastStats(from, to, includeEps);
    }

    public Call<UserRequest> getUser() {
        return api.getUser();
    }

    public Call<ProfileRequest> getProfile(@Path("profile") String profile) {
        return api.getProfile(profile);
    }

    public Call<UserRequest> requestConfirmationEmail() {
        // The magic-link request always sends the fixed value "directories".
        return api.requestMagicLink("directories");
    }

    public Call<UserRequest> login(String username, String password) {
        return api.login(username, password);
    }

    public Call<UserRequest> connectWithProvider(String token, ConnectionProvider provider) {
        return api.connectSession(token, provider.name().toLowerCase(), true);
    }

    public Call<UserRequest> logout() {
        return api.logout();
    }

    public Call<PublishEpisodeRequest> publishEpisode(String mediaGuid, String quality,
            String imageGuid, String title, String description, String itunesType, Integer itunesEpisode,
            Integer itunesSeason, String tags, Boolean downloadable, String explicit) {
        // The arguments are reordered here: description is passed after downloadable rather than
        // after title, so both orders must be kept in step.
        return api.publishEpisode(mediaGuid, quality, imageGuid, title, itunesType, itunesEpisode,
                itunesSeason, tags, downloadable, description, explicit);
    }

    public Call<RequestStatus> renameMedia(String uuid, String fileName) {
        return api.renameMedia(uuid, fileName);
    }

    /**
     * No-op listener used by uploadMediaFile.
     */
    private static void ignoreProgress(long numBytes, long totalBytes) { }

}
