/*
 * Hands programming XML text straight to the view model's applyProgrammingXml.
 */
package pt.tvplayer.android.ui

private suspend fun applyProgramming(model: TVPlayerViewModel, xml: String) = model.applyProgrammingXml(xml)
