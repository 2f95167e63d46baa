package b

import android.content.Context
import android.net.Uri
import android.util.Xml
import android.widget.VideoView
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser

/**
 * Plays the first MediaFile of a VAST document.
 */
class VastVideoView(context: Context, vastDocument: String) : VideoView(context) {

    init {
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(vastDocument))
        var mediaUrl: String? = null
        while (mediaUrl == null && parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "MediaFile") {
                mediaUrl = parser.nextText().trim()
            }
        }
        mediaUrl?.let {
            setVideoURI(Uri.parse(it))
            start()
        }
    }
}
