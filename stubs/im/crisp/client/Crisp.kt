// Stand-in for the Crisp chat SDK (im.crisp.client), which is not served here and whose chat
// service can't be reached. Crisp only keeps the website id it is configured with.
package im.crisp.client

import android.content.Context

object Crisp {

    private var websiteId: String? = null

    @JvmStatic
    fun configure(context: Context, websiteId: String) {
        this.websiteId = websiteId
    }
}
