/*
 * Declares one call that loads a list of AdsItem for a URL.
 */
package api

import ads.AdsItem
import io.reactivex.rxjava3.core.Observable

interface ExtraApi {
    fun loadUrlList(url: String): Observable<List<AdsItem>>
}
