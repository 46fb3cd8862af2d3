/*
 * A single method that supplies the User-Agent string; AppClientInfo implements it.
 */
package clientinfo

/**
 * What the HTTP client tells the server about the app and device in the User-Agent header.
 */
interface ClientInfo {
    fun userAgent(): String
}
