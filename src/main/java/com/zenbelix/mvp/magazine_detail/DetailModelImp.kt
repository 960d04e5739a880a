/*
 * Implements each request by building an ApiService from ApiClient, enqueueing the Retrofit call
 * asynchronously, and passing the response body to the presenter's matching MTP method. A failed
 * call, a non-2xx response and an empty body all reach the presenter as null, so it must treat
 * null as an error. Arguments the server does not need, such as isReply and sourceId, are held in
 * the callback and handed back unchanged.
 */
package com.zenbelix.mvp.magazine_detail

import com.zenbelix.data.ApiClient
import com.zenbelix.data.ApiService
import com.zenbelix.data.model.MotherModelItem
import com.zenbelix.data.model.comments.AddCommentModel
import com.zenbelix.data.model.comments.CommentsModel
import com.zenbelix.data.model.news.NewsBodyModel
import com.zenbelix.data.model.news.NewsIdModel
import com.zenbelix.data.model.news.SourceModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DetailModelImp : DetailModel {

    override fun getNewsBody(presenter: DetailPresenter, url: String) {
        // getClient()!! throws a NullPointerException if the client is null, and the same holds in
        // every method here. enqueue returns at once, so the presenter is called later from the
        // callback.
        ApiClient.getClient()!!.create(ApiService::class.java).getNewsBody(url).enqueue(object : Callback<NewsBodyModel> {
            override fun onResponse(call: Call<NewsBodyModel>, response: Response<NewsBodyModel>) {
                // body() is null when the response is not successful, so an HTTP error is passed
                // on just like a network failure.
                presenter.getNewsBodyMTP(response.body())
            }

            override fun onFailure(call: Call<NewsBodyModel>, t: Throwable) {
                t.printStackTrace()
                presenter.getNewsBodyMTP(null)
            }
        })
    }

    override fun getComments(presenter: DetailPresenter, url: String) {
        ApiClient.getClient()!!.create(ApiService::class.java).getNewsComments(url).enqueue(object : Callback<ArrayList<CommentsModel>> {
            override fun onResponse(call: Call<ArrayList<CommentsModel>>, response: Response<ArrayList<CommentsModel>>) {
                presenter.getCommentsMTP(response.body())
            }

            override fun onFailure(call: Call<ArrayList<CommentsModel>>, t: Throwable) {
                t.printStackTrace()
                presenter.getCommentsMTP(null)
            }
        })
    }

    override fun addComment(presenter: DetailPresenter, url: String, name: String, msg: String, commentId: String?, isReply : Boolean) {
        // isReply is not sent. Only url, name, msg and the nullable commentId go to the server.
        ApiClient.getClient()!!.create(ApiService::class.java).addComment(url, name, msg, commentId).enqueue(object : Callback<AddCommentModel> {
            override fun onResponse(call: Call<AddCommentModel>, response: Response<AddCommentModel>) {
                presenter.addCommentMTP(response.body(), isReply)
            }

            override fun onFailure(call: Call<AddCommentModel>, t: Throwable) {
                t.printStackTrace()
                presenter.addCommentMTP(null, isReply)
            }
        })
    }

    override fun getNextNewsIds(presenter: DetailPresenter, url: String) {
        // An empty id array in the body arrives as an empty list, not null, so the presenter sees
        // the two cases apart.
        ApiClient.getClient()!!.create(ApiService::class.java).getNewsIdList(url).enqueue(object : Callback<ArrayList<NewsIdModel>> {
            override fun onResponse(call: Call<ArrayList<NewsIdModel>>, response: Response<ArrayList<NewsIdModel>>) {
                presenter.getNextNewsIdsMTP(response.body())
            }

            override fun onFailure(call: Call<ArrayList<NewsIdModel>>, t: Throwable) {
                t.printStackTrace()
                presenter.getNextNewsIdsMTP(null)
            }
        })
    }

    override fun getSource(presenter: DetailPresenter, sourceId: String) {
        // The whole source list is fetched and sourceId is not sent. It only comes back to the
        // presenter alongside the list.
        ApiClient.getClient()!!.create(ApiService::class.java).getSourceList().enqueue(object : Callback<ArrayList<SourceModel>> {
            override fun onResponse(call: Call<ArrayList<SourceModel>>, response: Response<ArrayList<SourceModel>>) {
                presenter.getSourceMTP(response.body(), sourceId)
            }

            override fun onFailure(call: Call<ArrayList<SourceModel>>, t: Throwable) {
                t.printStackTrace()
                presenter.getSourceMTP(null, sourceId)
            }
        })

    }

    override fun getMothers(presenter: DetailPresenter) {
        ApiClient.getClient()!!.create(ApiService::class.java).getMothers().enqueue(object : Callback<ArrayList<MotherModelItem>> {
            override fun onResponse(call: Call<ArrayList<MotherModelItem>>, response: Response<ArrayList<MotherModelItem>>) {
                presenter.getMothersMTP(response.body())
            }

            override fun onFailure(call: Call<ArrayList<MotherModelItem>>, t: Throwable) {
                // Unlike the other failure handlers, this one passes null on without printing the
                // stack trace.
                presenter.getMothersMTP(null)
            }
        })
    }
}
