/*
 * Checks setup's result and inventories, including for an unknown and an empty write key. It also
 * checks that track, identify and screen reach the stub in one batch with their write key, fields
 * and context, and that an identified user outlasts a second setup.
 */
package io.vallavik.sdk

import com.google.gson.JsonObject
import io.vallavik.sdk.analytics.Traits
import io.vallavik.sdk.internal.Properties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VallavikTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun setupGivesTheContainersInventoriesOrTheError() {
        assertEquals(VallavikSetupResult.Success(INVENTORIES), setUp())
        assertEquals(INVENTORIES, Vallavik.with(context).getAdNetworkInventories())

        // After a failed setup the inventories are empty, so the container from the earlier setup
        // is no longer used.
        val error = (setUp("unknown") as VallavikSetupResult.Error).error
        assertTrue(error, error.startsWith("Couldn't init container. Error: "))
        assertEquals(emptyList<Any>(), Vallavik.with(context).getAdNetworkInventories())
        // An empty write key throws instead of returning an Error.
        assertThrows(IllegalStateException::class.java) { setUp("") }
    }

    @Test
    fun trackIdentifyAndScreenAreFlushedInOneBatch() {
        setUp()
        Vallavik.track(context, "Purchased", Properties().apply { put("price", 3) })
        Vallavik.identify(context, "user-1", Traits().apply { put("plan", "pro") })
        Vallavik.screen(context, "Home")

        // All three calls must come back in the same batch, in call order.
        val batch = flush()
        val (track, identify, screen) = batch["batch"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("key", "Purchased", "3", "pro", "Home", "user-1", "127.0.0.1"), listOf(batch["writeKey"],
            track["event"], track["properties"].asJsonObject["price"], identify["traits"].asJsonObject["plan"],
            screen["name"], screen["userId"], screen["context"].asJsonObject["ip"]).map { it.asString })
    }

    @Test
    fun setupKeepsTheIdentifiedUser() {
        setUp()
        // The second setUp must keep the cached traits, so that the later screen still carries
        // user-2.
        Vallavik.identify(context, "user-2")
        setUp()
        Vallavik.screen(context, "Home")
        assertEquals("user-2", flush()["batch"].asJsonArray.last().asJsonObject["userId"].asString)
    }

    /**
     * Skips batches received earlier and filters out ad-event batches from the periodic flush,
     * then returns the first new analytics batch.
     */
    private fun flush(): JsonObject {
        val analytics = { batch: JsonObject -> "adEvent" !in batch["batch"].toString() }
        val received = server.batches.size
        Vallavik.performFlush(context)
        await { server.batches.drop(received).any(analytics) }
        return server.batches.drop(received).first(analytics)
    }
}
