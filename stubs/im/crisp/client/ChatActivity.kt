// Stand-in for the Crisp chat SDK (im.crisp.client), which is not served here and whose chat
// service can't be reached. ChatActivity is a plain screen that says the live chat is not
// available; it has to be declared in the manifest like the SDK's own.
package im.crisp.client

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

class ChatActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "Live chat is not available."
            gravity = Gravity.CENTER
        })
    }
}
