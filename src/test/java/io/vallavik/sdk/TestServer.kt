/*
 * Shared test fixtures. One StubServer serves the whole JVM, loaded with a container for write key
 * "key" that lists INVENTORIES. It also holds a video unit pointing at the stub's media and the
 * fields of a native ad. setUp grants INTERNET and runs setup against the stub. await polls a
 * condition while driving the main looper.
 */
package io.vallavik.sdk

import android.Manifest
import android.os.Looper
import b.AdType
import io.vallavik.sdk.adnetwork.models.container.Inventory
import io.vallavik.sdk.internal.Configuration
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

const val VIDEO_UNIT = 1
const val NATIVE_UNIT = 2
val INVENTORIES = listOf(Inventory(VIDEO_UNIT, "video", AdType.VIDEO), Inventory(NATIVE_UNIT, "native", AdType.NATIVE))

/** One stub for the test JVM, as Vallavik and its controllers are singletons. */
val server: StubServer by lazy {
    StubServer().apply {
        containers["key"] = mapOf("inventories" to INVENTORIES)
        videoUnits[VIDEO_UNIT] = "$url/media/ad.mp4"
        nativeUnits[NATIVE_UNIT] = mapOf("title" to "Title", "description" to "Text", "sponsored" to "Sponsor",
            "ctaDescription" to "Install", "iconUrl" to "$url/icon.png", "mainImageUrl" to "$url/main.png",
            "link" to mapOf("url" to "https://example.com/app", "clickTrackers" to listOf("$url/track/click")))
    }
}

/**
 * Each call runs setup again against the same stub; tests use it to switch write keys or to repeat
 * setup.
 */
fun setUp(writeKey: String = "key") = runBlocking {
    val application = RuntimeEnvironment.getApplication()
    shadowOf(application).grantPermissions(Manifest.permission.INTERNET)
    Vallavik.setup(application, Configuration(writeKey, Configuration.Environment(server.url)))
}

fun await(condition: () -> Boolean) {
    // Fifteen seconds in all. Each pass sleeps 20 ms for background threads, then advances the
    // paused main looper by 50 ms so that posted callbacks run.
    val deadline = System.currentTimeMillis() + 15_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}
