/*
 * Holds one row of the info list: a title and its subtitle.
 */
package permission.info

data class InfoItem(
    val title: String,
    val subtitle: String
)
