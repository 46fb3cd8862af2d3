/*
 * Implements ReservedApi and holds an ApiFactory created lazily on first access.
 */
package api

import api.ApiFactory

class DefaultApiProvider : ReservedApi {
    private val api by lazy { ApiFactory() }
}
