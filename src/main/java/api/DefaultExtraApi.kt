/*
 * Implements ExtraApi by turning a URL into an ArticlesByLinkRequest exposed as an Observable of
 * AdsItem lists.
 */
package api

import app.articles.api.ArticlesByLinkRequest
import core.toObservable
import ads.AdsItem
import io.reactivex.rxjava3.core.Observable

class DefaultExtraApi : ExtraApi {
    override fun loadUrlList(url: String): Observable<List<AdsItem>> {
        return ArticlesByLinkRequest(url).toObservable()
    }
}
