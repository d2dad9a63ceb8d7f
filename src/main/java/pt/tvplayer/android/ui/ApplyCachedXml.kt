/*
 * Hands cached programme-guide XML straight to applyProgrammingXml on the view model.
 */
package pt.tvplayer.android.ui

private suspend fun TVPlayerViewModel.applyCachedXml(cachedXml: String) {
  applyProgrammingXml(cachedXml)
}
