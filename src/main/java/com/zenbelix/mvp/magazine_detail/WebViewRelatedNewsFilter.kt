/*
 * Returns true for any related news item whose id or title is null.
 */
package com.zenbelix.mvp.magazine_detail

import com.zenbelix.data.model.news.RelatedNewsModel

object WebViewRelatedNewsFilter : Function1<RelatedNewsModel, Boolean> {

    override fun invoke(news: RelatedNewsModel): Boolean = news.id == null || news.title == null
}
