/*
 * Joins an analytics client and an ad-network session behind one object, reached through the
 * companion's getInstance. setup records the environment, checks the write key, builds analytics
 * with a traits cache, an advertising-id context, one integration factory and a public-IP lookup,
 * then fetches the ad-network container and returns its inventories. Order matters: environment
 * must be set before initAnalytics reads its batch endpoint, and initAdNetwork reads
 * analytics.analyticsContext, so it must run after initAnalytics. Until setup has assigned
 * analytics, track, identify, screen and performFlush throw IllegalStateException, while the
 * inventory getters return an empty list or null.
 */
package io.vallavik.sdk

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import e.b_2 as Integration
import e.e_2 as AnalyticsContext
import f.c_2 as Plugin
import g.b_2 as Analytics
import g.d_2 as PermissionUtils
import h.d_2 as Logger
import h.f_2 as SingletonHolder
import c.d_2 as ContainerRepository
import io.vallavik.sdk.adnetwork.models.container.Container
import io.vallavik.sdk.adnetwork.models.container.Inventory
import io.vallavik.sdk.analytics.Options
import io.vallavik.sdk.analytics.Traits
import io.vallavik.sdk.internal.Configuration
import io.vallavik.sdk.internal.Properties
import io.vallavik.sdk.internal.a_2 as AdNetworkSession
import io.vallavik.sdk.internal.b_2 as BatchController
import java.io.StringReader
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Entry point of the Universal SDK: a wrapper over Analytics and the AdNetwork.
 */

@Keep
class Vallavik (private val context: Context) {

    /**
     * Assigned only in initAdNetwork; every reader checks isInitialized first.
     */
    private lateinit var adNetwork: AdNetworkSession
    private lateinit var analytics: Analytics

    /**
     * Public analytics calls go through this getter, so calling them before setup fails with a
     * readable IllegalStateException instead of an uninitialized-property error.
     */
    private val analyticsActual: Analytics
        get() = if (this::analytics.isInitialized) analytics else throw IllegalStateException("VallavikUniversalSDK hasn't initialized yet")

    /**
     * Written by setup before either init method runs; both read endpoints from it, and reading it
     * earlier throws.
     */
    internal lateinit var environment: Configuration.Environment


    /**
     * Creating the instance fails with IllegalArgumentException when PermissionUtils reports no
     * internet permission.
     */
    init {
        if (!PermissionUtils.hasInternetPermission(context)) {
            throw IllegalArgumentException("INTERNET permission is required.")
        }
    }

    private fun initAnalytics(writeKey: String) {
        val batchEndpoint = environment.batchEndpoint
        // The cast throws ClassCastException if applicationContext is not an Application.
        val application = context.applicationContext as Application

        val applicableIntegrations: MutableList<Plugin.Factory> = ArrayList()

        val options = Options()
        val optionValues = options.integrations()
        // Boolean entries are written back unchanged and any other value becomes enabled, so an
        // entry "x" -> "on" ends up as "x" -> true.
        for ((key, original) in optionValues) {
            if (original is Boolean) {
                options.setIntegration(key, original)
            } else {
                options.setIntegration(key, true)
            }
        }

        val traitsCache = Traits.Cache(application, writeKey)
        // A missing or null cached traits value is replaced here, which is what makes the get()!!
        // below hold.
        if (!traitsCache.isSet() || traitsCache.get() == null) {
            traitsCache.set(Traits.create())
        }

        val analyticsContext = AnalyticsContext.create(application, traitsCache.get()!!, true)
        analyticsContext.attachAdvertisingId(context)

        applicableIntegrations.add(Integration.FACTORY)

        val parameters: Map<String, Any> = emptyMap()

        val analytics = Analytics(
            context,
            writeKey,
            batchEndpoint,
            writeKey,
            applicableIntegrations,
            analyticsContext,
            true,
            options,
            ArrayList(),
            parameters,
            traitsCache
        )

        // Look up the public IP address and store it in the analytics context
        val traceResult = ContainerRepository.getInstance(analytics.context).fetchTrace()
        // A failed lookup or null data leaves "ip" unset without stopping setup; otherwise the
        // first line starting with "ip=" is split on "=" and its second piece is stored, so "ip=X"
        // stores "X".
        if (traceResult.isSuccess) {
            traceResult.data?.let { trace ->
                StringReader(trace).readLines().firstOrNull { it.startsWith("ip=") }?.let { line ->
                    analytics.analyticsContext.putValue("ip", line.split("=")[1])
                }
            }
        }

        // Assigned last, so analyticsActual keeps throwing until the context and IP lookup above
        // have finished.
        this.analytics = analytics
    }

    private suspend fun initAdNetwork(writeKey: String): VallavikSetupResult<List<Inventory>> {

        val adNetworkSession = AdNetworkSession(context, writeKey, environment)
        // Stored before the container fetch, so if init fails the session still exists with no
        // container and getAdNetworkInventories returns an empty list.
        adNetwork = adNetworkSession
        // Reads the lateinit analytics field directly; calling this before initAnalytics throws.
        val analyticsContext = analytics.analyticsContext

        // Each path resumes exactly once: with the container, with an error for missing data, or
        // with the repository's error message.
        val setupResult = suspendCancellableCoroutine<VallavikSetupResult<Container>> { continuation ->
            val result = ContainerRepository.getInstance(adNetworkSession.context)
                .initContainer(adNetworkSession.writeKey, adNetworkSession.environment.initContainerEndpoint)
            if (result.isSuccess) {
                result.data?.let { container ->
                    adNetworkSession.container = container
                    // On success the container is stored, given its id, its capping is copied to
                    // the session's capping controller, and batching starts with the analytics
                    // context, all before the result is returned.
                    container.assignContainerId(adNetworkSession.writeKey)
                    adNetworkSession.cappingController.capping = container.capping
                    BatchController.getInstance(adNetworkSession.context).start(
                        adNetworkSession.writeKey,
                        adNetworkSession.environment.batchEndpoint,
                        analyticsContext
                    )
                    continuation.resume(VallavikSetupResult.Success(container))
                } ?: continuation.resume(VallavikSetupResult.Error("Init Container without response data"))
            } else {
                continuation.resume(VallavikSetupResult.Error("Couldn't init container. Error: ${result.error.message}"))
            }
        }

        // Narrows a successful container to its inventory list; an error keeps its message.
        return when (setupResult) {
            is VallavikSetupResult.Success -> VallavikSetupResult.Success(setupResult.data.inventories)
            is VallavikSetupResult.Error   -> VallavikSetupResult.Error(setupResult.error)
        }
    }

    fun track(event: String, properties: Properties? = null, options: Options? = null) {
        analyticsActual.track(event, properties, options)
    }

    fun identify(userId: String, traits: Traits? = null, options: Options? = null) {
        analyticsActual.identify(userId, traits, options)
    }

    fun screen(name: String, properties: Properties?) {
        analyticsActual.screen(name, properties)
    }

    /**
     * Flushes every registered flushable, then the plugin stored under "vallavik.io" if it is an
     * Integration.
     */
    fun performFlush() {

        with(analyticsActual) {
            for (flushable in flushables) {
                flushable.flush()
            }

            val integration = plugins["vallavik.io"]
            if (integration is Integration) {
                integration.flush()
            }
        }
    }

    fun getAdNetworkInventories(): List<Inventory> {
        // Before setup reaches initAdNetwork there is no session, so the result is empty rather
        // than an exception.
        if (!this::adNetwork.isInitialized) {
            return emptyList()
        }
        return adNetwork.container?.inventories ?: emptyList()
    }

    /**
     * Same guard as getAdNetworkInventories, but yields null when there is no session or no
     * container.
     */
    internal val adNetworkContainer: Container?
        get() = if (this::adNetwork.isInitialized) adNetwork.container else null

    @Keep
    companion object : SingletonHolder<Vallavik, Context>(::Vallavik) {

        /**
         * The environment is assigned before the write-key check, so an empty key throws after it
         * has already been replaced. The ad network uses writeKeyForAdNetwork when it is non-null
         * and falls back to the release key otherwise.
         */
        suspend fun setup(context: Context, configuration: Configuration) : VallavikSetupResult<List<Inventory>> {
            val vallavik = getInstance(context)
            vallavik.environment = configuration.environment
            val releaseWriteKey: String = configuration.writeKey
            if (releaseWriteKey.isEmpty()) {
                throw IllegalStateException("Couldn't start VallavikSDK without writeKey." +
                        "Please make sure vallavik_write_key is not empty in your string resource")
            }

            // Make sure Analytics is initialized
            vallavik.initAnalytics(releaseWriteKey)
            val adNetworkWriteKey = configuration.writeKeyForAdNetwork
            return if (adNetworkWriteKey != null) {
                vallavik.initAdNetwork(adNetworkWriteKey)
            } else {
                vallavik.initAdNetwork(releaseWriteKey)
            }
        }

        /**
         * Every context-taking shortcut below resolves its instance through this call.
         */
        fun with(context: Context): Vallavik {
            return getInstance(context)
        }

        fun track(context: Context, event: String, properties: Properties? = null, options: Options? = null) {
            return with(context).track(event, properties, options)
        }

        fun identify(context: Context, userId: String, traits: Traits? = null, options: Options? = null) {
            return with(context).identify(userId, traits, options)
        }

        fun screen(context: Context, name: String, properties: Properties? = null) {
            return with(context).screen(name, properties)
        }

        fun performFlush(context: Context) {
            return with(context).performFlush()
        }

        /**
         * Created once with the companion; the four internal helpers forward to it.
         */
        private val logger = Logger()

        internal fun debug(format: String, vararg args: Any) {
            logger.debug(format, *args)
        }

        internal fun info(format: String, vararg args: Any) {
            logger.info(format, *args)
        }

        internal fun verbose(format: String, vararg args: Any) {
            logger.verbose(format, *args)
        }

        internal fun error(error: Throwable, format: String, vararg args: Any) {
            logger.error(error, format, *args)
        }
    }

}
