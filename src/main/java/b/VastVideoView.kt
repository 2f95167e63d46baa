/*
 * Turns a VAST document into a video view that starts playing at once.
 */
package b

import android.content.Context
import android.net.Uri
import android.widget.VideoView

/** Plays the first MediaFile of a VAST document. */
class VastVideoView(context: Context, vastDocument: String) : VideoView(context) {

    init {
        MEDIA_FILE.find(vastDocument)?.let {
            setVideoURI(Uri.parse(it.groupValues[1].trim()))
            start()
        }
    }

    private companion object {
        /**
         * Captures a MediaFile body and drops any CDATA wrapper; DOT_MATCHES_ALL with the lazy
         * group lets it span lines and stop at the first closing tag.
         */
        val MEDIA_FILE = Regex("<MediaFile\\b[^>]*>\\s*(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?\\s*</MediaFile>", RegexOption.DOT_MATCHES_ALL)
    }
}
