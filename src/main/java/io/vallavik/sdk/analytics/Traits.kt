/*
 * A map whose userId and anonymousId getters read its own entries; create starts one with a random
 * anonymousId. Cache stores one Traits per write key as JSON in private preferences. The user
 * therefore survives a second setup, as setupKeepsTheIdentifiedUser checks.
 */
package io.vallavik.sdk.analytics

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import io.vallavik.sdk.internal.Http
import java.util.UUID

/** "anonymousId", "userId" once identified, and the traits that identify was given. */
@Keep
class Traits : LinkedHashMap<String, Any?>() {

    val userId: String?
        get() = get("userId") as String?

    val anonymousId: String?
        get() = get("anonymousId") as String?

    class Cache(application: Application, writeKey: String) {

        private val preferences = application.getSharedPreferences("vallavik-traits-$writeKey", Context.MODE_PRIVATE)

        fun isSet(): Boolean = preferences.contains(KEY)

        // Returns null until set has run once for this write key.
        fun get(): Traits? = preferences.getString(KEY, null)?.let { Http.gson.fromJson(it, Traits::class.java) }

        fun set(traits: Traits) {
            // apply updates the in-memory preferences at once and writes to disk later, so a
            // following get already sees the new traits.
            preferences.edit().putString(KEY, Http.gson.toJson(traits)).apply()
        }
    }

    companion object {
        private const val KEY = "traits"

        fun create(): Traits = Traits().apply { put("anonymousId", UUID.randomUUID().toString()) }
    }
}
