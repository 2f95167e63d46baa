/*
 * The two kinds of ad unit that a container's inventories can list.
 */
package b

enum class AdType { VIDEO, NATIVE }
