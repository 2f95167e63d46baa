/*
 * Grants INTERNET, then opens ExampleActivity under Robolectric with the stub's url as its
 * "server" extra. It passes once the activity reports that its ads were shown, or fails when
 * await's fifteen-second deadline runs out.
 */
package example

import android.Manifest
import android.content.Intent
import io.vallavik.sdk.await
import io.vallavik.sdk.server
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the example under Robolectric against the stub, as the tests fill it. */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        val intent = Intent().putExtra("server", server.url)
        val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
        await { activity.shown }
    }
}
