package e

import android.app.Application
import android.content.Context
import android.os.Build
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.vallavik.sdk.Vallavik
import io.vallavik.sdk.analytics.Traits
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * The context sent with each payload: app, device and OS data, the traits, "ip", the advertising id.
 */
class e_2 private constructor() : ConcurrentHashMap<String, Any>() {

    fun putValue(key: String, value: Any): e_2 {
        put(key, value)
        return this
    }

    /**
     * Off the main thread; without Google Play services the failure is logged and the id stays unset.
     */
    fun attachAdvertisingId(context: Context) {
        thread {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                @Suppress("UNCHECKED_CAST")
                val device = get("device") as Map<String, Any?>
                putValue("device", device + mapOf("advertisingId" to info.id,
                    "adTrackingEnabled" to !info.isLimitAdTrackingEnabled))
            } catch (exception: Exception) {
                Vallavik.error(exception, "AnalyticsContext: couldn't get the advertising id")
            }
        }
    }

    companion object {

        fun create(application: Application, traits: Traits, collectDeviceId: Boolean): e_2 {
            val packageInfo = application.packageManager.getPackageInfo(application.packageName, 0)
            val device = mutableMapOf<String, Any?>("manufacturer" to Build.MANUFACTURER, "model" to Build.MODEL)
            if (collectDeviceId) {
                device["id"] = android.provider.Settings.Secure.getString(application.contentResolver,
                    android.provider.Settings.Secure.ANDROID_ID)
            }
            return e_2()
                .putValue("app", mapOf("namespace" to application.packageName,
                    "version" to packageInfo.versionName, "build" to packageInfo.longVersionCode))
                .putValue("device", device)
                .putValue("os", mapOf("name" to "Android", "version" to Build.VERSION.RELEASE))
                .putValue("traits", traits)
        }
    }
}
