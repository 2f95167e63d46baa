/*
 * Double-checked locking: the volatile read returns a built instance without locking, and the
 * second check keeps racing callers from creating two.
 */
package h

/** Holds the one [T] that [creator] makes from the first argument that [getInstance] gets. */
open class f_2<T, A>(private val creator: (A) -> T) {

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        instance?.let { return it }
        return synchronized(this) {
            instance ?: creator(arg).also { instance = it }
        }
    }
}
