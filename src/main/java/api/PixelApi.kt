/*
 * Declares the pixel analytics calls and the parameter holders they take. BasePixelParams carries
 * the code, referrer and app id shared by every hit. Retargeting and conversion parameters each
 * wrap one BasePixelParams and add fields of their own. All three holders define value equality,
 * hashing and toString by hand over every field, so equal parameters compare and hash alike even
 * though they are plain classes rather than data classes. Nested equality runs through baseParams,
 * so two hits differ if any base or own field differs.
 */
package api

import io.reactivex.rxjava3.core.Observable

interface PixelApi {

    /**
     * The code is required. The referrer and app id may be null.
     */
    class BasePixelParams(
        val code: String,
        val httpRef: String?,
        val appId: Long?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // The is-check rejects null and any other type before fields are compared.
            if (other !is BasePixelParams) return false

            if (code != other.code) return false
            if (httpRef != other.httpRef) return false
            if (appId != other.appId) return false

            return true
        }

        override fun hashCode(): Int {
            // Each field is folded in with multiplier 31, and a null counts as 0. For code "a"
            // with both optional fields null: 97, then 31*97=3007, then 31*3007=93217.
            var result = code.hashCode()
            result = 31 * result + (httpRef?.hashCode() ?: 0)
            result = 31 * result + (appId?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "BasePixelParams(code=$code, httpRef=$httpRef, appId=$appId)"
        }
    }

    /**
     * Only the event and baseParams are required. The target group, price list and product fields
     * may each be null.
     */
    class RetargetingHitParams(
        val baseParams: BasePixelParams,
        val event: String,
        val targetGroupId: Long?,
        val priceListId: Long?,
        val productsEvent: String?,
        val productsParams: String?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RetargetingHitParams) return false

            // This delegates to BasePixelParams.equals, so all three base fields are compared as
            // well.
            if (baseParams != other.baseParams) return false
            if (event != other.event) return false
            if (targetGroupId != other.targetGroupId) return false
            if (priceListId != other.priceListId) return false
            if (productsEvent != other.productsEvent) return false
            if (productsParams != other.productsParams) return false

            return true
        }

        override fun hashCode(): Int {
            // Starts from the base hash, so equal base parameters feed the same seed into this
            // hash.
            var result = baseParams.hashCode()
            result = 31 * result + event.hashCode()
            result = 31 * result + (targetGroupId?.hashCode() ?: 0)
            result = 31 * result + (priceListId?.hashCode() ?: 0)
            result = 31 * result + (productsEvent?.hashCode() ?: 0)
            result = 31 * result + (productsParams?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "RetargetingHitParams(baseParams=$baseParams, event=$event, targetGroupId=$targetGroupId, priceListId=$priceListId, productsEvent=$productsEvent, productsParams=$productsParams)"
        }
    }

    /**
     * Both the conversion event and value may be null, for hits that carry only the base fields.
     */
    class ConversionHitParams(
        val baseParams: BasePixelParams,
        val conversionEvent: String?,
        val conversionValue: Float?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ConversionHitParams) return false

            if (baseParams != other.baseParams) return false
            if (conversionEvent != other.conversionEvent) return false
            if (conversionValue != other.conversionValue) return false

            return true
        }

        override fun hashCode(): Int {
            var result = baseParams.hashCode()
            result = 31 * result + (conversionEvent?.hashCode() ?: 0)
            result = 31 * result + (conversionValue?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ConversionHitParams(baseParams=$baseParams, conversionEvent=$conversionEvent, conversionValue=$conversionValue)"
        }
    }

    /**
     * Emits the raw response body as a string.
     */
    fun sendPixelRequest(params: Map<String, String>): Observable<String>

    fun sendRetargeting(params: RetargetingHitParams): Observable<Boolean>

    fun sendConversion(params: ConversionHitParams): Observable<Boolean>
}
