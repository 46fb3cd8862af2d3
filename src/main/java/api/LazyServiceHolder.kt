/*
 * Holds a CandidateMappers that is built from new ApiEndpoints and ImageMapper only on first
 * access.
 */
package api

import app.mapper.ApiEndpoints
import app.mapper.CandidateMappers
import app.mapper.ImageMapper

/** @name LazyServiceHolder */
open class LazyServiceHolder : EmptyApi {
    private val service: Lazy<CandidateMappers> = lazy {
        CandidateMappers(ApiEndpoints(), ImageMapper())
    }
}
