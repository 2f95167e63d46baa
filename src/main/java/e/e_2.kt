/*
 * Builds the context map that every payload carries. create fills the app, device and OS entries
 * and the traits, and putValue later replaces entries such as "traits". Because it is a
 * ConcurrentHashMap, the advertising-id thread can write to it while payloads are copying it.
 * Entry values are never changed in place: a changed entry is rebuilt and put back.
 */
package e

import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.vallavik.sdk.Vallavik
import io.vallavik.sdk.analytics.Traits
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * The context sent with each payload: app, device and OS data, the traits, "ip", the advertising id.
 */
class e_2 private constructor() : ConcurrentHashMap<String, Any>() {

    /**
     * Returns this so that create can chain its entries.
     */
    fun putValue(key: String, value: Any): e_2 = apply { put(key, value) }

    /**
     * Off the main thread; without Google Play services the failure is logged and the id stays unset.
     */
    fun attachAdvertisingId(context: Context) {
        thread {
            try {
                val id = AdvertisingIdClient.getAdvertisingIdInfo(context).id
                // Builds a new device map with advertisingId added to the old one, then puts it
                // back in place of the old map.
                putValue("device", get("device") as Map<String, Any?> + ("advertisingId" to id))
            } catch (exception: Exception) {
                Vallavik.error(exception, "AnalyticsContext: couldn't get the advertising id")
            }
        }
    }

    companion object {

        fun create(application: Application, traits: Traits, collectDeviceId: Boolean): e_2 {
            // ANDROID_ID is always read, but with collectDeviceId false the device map's id entry
            // is null.
            val deviceId = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
            val version = application.packageManager.getPackageInfo(application.packageName, 0).versionName
            return e_2()
                .putValue("app", mapOf("namespace" to application.packageName, "version" to version))
                .putValue("device", mapOf("manufacturer" to Build.MANUFACTURER, "model" to Build.MODEL,
                    "id" to deviceId.takeIf { collectDeviceId }))
                .putValue("os", mapOf("name" to "Android", "version" to Build.VERSION.RELEASE))
                .putValue("traits", traits)
        }
    }
}
