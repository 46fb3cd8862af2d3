/*
 * Value holder for a community widget's app, group, code and type.
 */
package app.webapp

data class CommunityWidget(
    val name: String,
    val appName: String,
    val appIcon: String,
    val groupName: String,
    val appId: Long,
    val groupId: Long,
    val code: String,
    val type: String
)
