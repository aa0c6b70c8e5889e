/*
 * Declares the Retrofit calls to the mail REST server: mail search, folder changes, quota,
 * identities, drafts and mail content by paths relative to the base URL, plus four generic methods
 * that take a whole URL. Each method takes the Authorization header value as its own parameter, so
 * the caller builds the bearer string for every call. Answers typed as JsonNode or ResponseBody
 * are left for the caller to read; only search is mapped to a response class.
 */
package com.meltarix.portal.network;

import com.fasterxml.jackson.databind.JsonNode;
import com.meltarix.portal.network.requests.SearchMailsBody;
import com.meltarix.portal.network.responses.RestMessagesHeadersListResponse;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The mail REST server, relative to the PAC's mailInfo base URI; the news services (@Url) have
 * their own PAC sections. Every call carries the bearer token of the service's at-hint.
 */
interface MailRestService {

    /**
     * Returns one page of mail headers matching the body's conditions, read into
     * RestMessagesHeadersListResponse.
     */
    @POST("mails/search")
    Call<RestMessagesHeadersListResponse> search(@Header("Authorization") String auth, @Body SearchMailsBody body);

    @GET("folders")
    Call<JsonNode> folders(@Header("Authorization") String auth);

    @POST("folders")
    Call<ResponseBody> createFolder(@Header("Authorization") String auth, @Body JsonNode folder);

    /**
     * The folder id is put into the path as a number; the JsonNode body is sent as it is.
     */
    @PUT("folders/{id}")
    Call<ResponseBody> renameFolder(@Header("Authorization") String auth, @Path("id") long folderId, @Body JsonNode folder);

    @DELETE("folders/{id}")
    Call<ResponseBody> deleteFolder(@Header("Authorization") String auth, @Path("id") long folderId);

    /**
     * Sets one folder's sync state with a PUT to its sync sub-resource, passing the state through
     * as JSON.
     */
    @PUT("folders/{id}/sync")
    Call<ResponseBody> setFolderSync(@Header("Authorization") String auth, @Path("id") long folderId, @Body JsonNode state);

    @GET("quota")
    Call<JsonNode> quota(@Header("Authorization") String auth);

    @GET("identities")
    Call<JsonNode> identities(@Header("Authorization") String auth);

    @PUT("identities")
    Call<JsonNode> changeIdentities(@Header("Authorization") String auth, @Body JsonNode identities);

    /**
     * The draft goes up as a raw OkHttp RequestBody, so the caller sets its content and media type
     * rather than the JSON converter.
     */
    @POST("mails/drafts")
    Call<JsonNode> uploadDraft(@Header("Authorization") String auth, @Body okhttp3.RequestBody mime);

    /**
     * Retrofit URL-encodes the uid path value, so a slash inside a uid does not add path segments.
     */
    @GET("mails/{uid}/body")
    Call<ResponseBody> body(@Header("Authorization") String auth, @Path("uid") String uid);

    @GET("mails/{uid}/preview")
    Call<ResponseBody> preview(@Header("Authorization") String auth, @Path("uid") String uid);

    @GET
    Call<ResponseBody> get(@Url String url, @Header("Authorization") String auth);

    @POST
    Call<ResponseBody> post(@Url String url, @Header("Authorization") String auth, @Body Object body);

    @PUT
    Call<ResponseBody> put(@Url String url, @Header("Authorization") String auth, @Body Object body);

    /**
     * applicationId becomes a query parameter; Retrofit leaves a null value out of the URL.
     */
    @DELETE
    Call<ResponseBody> delete(@Url String url, @Header("Authorization") String auth, @Query("applicationId") String applicationId);
}
