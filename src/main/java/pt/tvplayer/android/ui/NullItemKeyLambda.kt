/*
 * A key function that ignores its argument and always returns null.
 */
package pt.tvplayer.android.ui

private val NullItemKey: (Any?) -> Any? = { null }
