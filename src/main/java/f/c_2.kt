/*
 * Every hook defaults to doing nothing, so a plugin overrides only what it handles. Each Factory's
 * key names its plugin.
 */
package f

import g.b_2 as Analytics

abstract class c_2 {

    open fun track(payload: Map<String, Any?>) {}

    open fun identify(payload: Map<String, Any?>) {}

    open fun screen(payload: Map<String, Any?>) {}

    open fun flush() {}

    abstract class Factory(val key: String) {
        abstract fun create(analytics: Analytics): c_2
    }
}
