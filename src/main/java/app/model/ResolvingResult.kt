/*
 * Bundles a resolved application, its embedded URL and a group id.
 */
package app.model

data class ResolvingResult(val app: WebApiApplication, val embeddedUrl: WebAppEmbeddedUrl, val groupId: Long)
