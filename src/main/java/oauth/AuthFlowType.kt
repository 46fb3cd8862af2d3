/*
 * Names the kinds of flow an auth activity launch can be started for.
 */
package oauth

enum class AuthFlowType {
    AUTH, ACTIVATION, WIDGET_OAUTH
}
