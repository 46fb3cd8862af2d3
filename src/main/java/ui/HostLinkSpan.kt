/*
 * A link span that passes the URL to the listener on click and, on long click, offers open and
 * copy through LinkActionDialog. Some links that do not start with http skip the dialog.
 */
package ui

import android.content.Context
import android.webkit.URLUtil
import app.ext.RecyclerDecorationUtils

class HostLinkSpan(private val hosts: ArrayList<String>, url: String?, linkClickListener: ClickableLinkSpan.OnLinkClickListener) : ClickableLinkSpan(url, linkClickListener) {

    override fun onClick(ctx: Context?) {
        // Returns without telling the listener while the helper reports that clicks are blocked.
        if (RecyclerDecorationUtils.isClickBlocked()) return

        linkClickListener.onLinkClick(url)
    }

    public override fun onLongClick(ctx: Context?) {
        var url = url!!
        val scheme = "https://"

        if (!url.startsWith("http")) {
            // Links to the app's own scheme or known hosts get no action dialog
            val isInternal = url.startsWith("vkontakte://") || hosts.any { url.contains(it) }

            url = "$scheme$url"

            if (isInternal) return

            if (!URLUtil.isHttpsUrl(url)) return
        }

        LinkActionDialog.show2(ctx!!, url) { onClick(ctx) }
    }

}
