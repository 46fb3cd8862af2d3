/*
 * Wraps an OAuthService in one of four subclasses. None of them adds members beyond the wrapped
 * service.
 */
package oauth

sealed class ServiceRef(private val service: OAuthService) {
    class Primary(service: OAuthService) : ServiceRef(service)
    class Secondary(service: OAuthService) : ServiceRef(service)
    class Tertiary(service: OAuthService) : ServiceRef(service)
    class Quaternary(service: OAuthService) : ServiceRef(service)
}
