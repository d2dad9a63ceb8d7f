/*
 * Wraps a per-item key function as a lookup by index into this list.
 */
package pt.tvplayer.android.ui

private fun List<Any>.itemKeyAt(key: (Any) -> Any): (Int) -> Any = { index -> key(this[index]) }
