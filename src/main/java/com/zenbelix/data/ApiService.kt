/*
 * Declares the app's HTTP API for Retrofit. Each method returns a Call that the caller runs with
 * execute or enqueue, and Gson turns the JSON reply into the model classes. Form and multipart
 * posts send their fields in the request body, while every GET carries its parameters only in the
 * path or in the url it is given.
 */
package com.zenbelix.data

import com.zenbelix.clinic.model.ClinicCommentsModel
import com.zenbelix.clinic.model.ListItemModel
import com.zenbelix.data.model.AppConfigModel
import com.zenbelix.data.model.AppDataModel
import com.zenbelix.data.model.BannerModel
import com.zenbelix.data.model.CentralBannerModel
import com.zenbelix.data.model.MotherModelItem
import com.zenbelix.data.model.TopArticleModel
import com.zenbelix.data.model.clinic.ad.AdModel
import com.zenbelix.data.model.comments.AddCommentModel
import com.zenbelix.data.model.comments.CommentsModel
import com.zenbelix.data.model.news.NewsBodyModel
import com.zenbelix.data.model.news.NewsIdModel
import com.zenbelix.data.model.news.NewsItemModel
import com.zenbelix.data.model.news.SourceModel
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

/**
 * Fixed endpoints are paths on the base url of ApiClient. The others take the relative or absolute
 * url that the caller builds.
 */
interface ApiService {

    /**
     * Each read of this property builds a new Call, because Retrofit creates a fresh Call per
     * invocation, and a Call runs only once.
     */
    @get:GET("config")
    val appConfig: Call<ArrayList<AppConfigModel>>

    @get:GET("appdata")
    val appData: Call<AppDataModel>

    /**
     * Each banner arrives as a single object, not as a list.
     */
    @GET("banner/bottom")
    fun getBottomBanner(): Call<BannerModel>

    @GET("banner/central")
    fun getCentralBanner(): Call<CentralBannerModel>

    /**
     * The url is resolved against the base url: a relative path is added to it, and an absolute
     * url replaces it.
     */
    @GET
    fun getNewsList(@Url url: String): Call<ArrayList<NewsItemModel>>

    @GET
    fun getNewsBody(@Url url: String): Call<NewsBodyModel>

    @GET
    fun getNewsComments(@Url url: String): Call<ArrayList<CommentsModel>>

    /**
     * A null commentId leaves parent_id out of the form.
     */
    @FormUrlEncoded
    @POST
    fun addComment(
        @Url url: String,
        @Field("name") name: String,
        @Field("message") msg: String,
        @Field("parent_id") commentId: String?
    ): Call<AddCommentModel>

    @GET
    fun getNewsIdList(@Url url: String): Call<ArrayList<NewsIdModel>>

    @GET("sources")
    fun getSourceList(): Call<ArrayList<SourceModel>>

    @GET("mothers")
    fun getMothers(): Call<ArrayList<MotherModelItem>>

    @GET("top")
    fun getTopArticles(): Call<ArrayList<TopArticleModel>>

    @GET
    fun getClinicList(@Url url: String): Call<ArrayList<ListItemModel>>

    @GET
    fun getAd(@Url url: String): Call<AdModel>

    /**
     * A null rate leaves rate out of the form.
     */
    @FormUrlEncoded
    @POST
    fun addClinicComment(
        @Url url: String,
        @Field("name") name: String,
        @Field("message") msg: String,
        @Field("rate") rate: Int?
    ): Call<StatusMessageModel>

    /**
     * The parts are RequestBody so each one is sent as it is given; a String part would go through
     * the Gson converter and arrive in quotes.
     */
    @Multipart
    @POST
    fun addClinicQuestion(
        @Url url: String,
        @Part("name") name: RequestBody,
        @Part("message") msg: RequestBody,
        @Part("phone") phone: RequestBody
    ): Call<StatusMessageModel>

    /**
     * Comments and questions share ClinicCommentsModel, and only the caller's url tells the two
     * apart.
     */
    @GET
    fun getClinicComments(@Url url: String): Call<ArrayList<ClinicCommentsModel>>

    @GET
    fun getClinicQuestions(@Url url: String): Call<ArrayList<ClinicCommentsModel>>
}
