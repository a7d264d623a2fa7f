package ru.sollenix.gymapplib.utils;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;

/**
 * Cloud backup API (multipart form posts). Answers: registration {"user":{"token":...}}, upload
 * and last time {"update_time": seconds}, download the zipped database; failures {"errors":...}.
 */
public interface BackupApiService {

    /** Parts: api_version, email. */
    @Multipart
    @POST("user/register")
    Call<JsonObject> registrationUser(@Part MultipartBody.Part apiVersion, @Part MultipartBody.Part email);

    /** Parts: file (the zipped database), api_version, token, app_id. */
    @Multipart
    @POST("backup/upload")
    Call<JsonObject> uploadBackup(@Part MultipartBody.Part file, @Part MultipartBody.Part apiVersion,
                                  @Part MultipartBody.Part token, @Part MultipartBody.Part appId);

    /** Parts: api_version, app_id, token. */
    @Multipart
    @POST("backup/last")
    Call<JsonObject> getLastTimeBackup(@Part MultipartBody.Part apiVersion, @Part MultipartBody.Part appId,
                                       @Part MultipartBody.Part token);

    /** Parts: api_version, token, app_id. */
    @Multipart
    @Streaming
    @POST("backup/download")
    Call<ResponseBody> downloadBackup(@Part MultipartBody.Part apiVersion, @Part MultipartBody.Part token,
                                      @Part MultipartBody.Part appId);
}
