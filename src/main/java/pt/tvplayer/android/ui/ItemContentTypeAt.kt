/*
 * Turns a per-item content-type function into a lookup by index; out-of-range indexes throw.
 */
package pt.tvplayer.android.ui

private fun List<Any>.itemContentTypeAt(contentType: (Any) -> Any): (Int) -> Any = { index -> contentType(this[index]) }
