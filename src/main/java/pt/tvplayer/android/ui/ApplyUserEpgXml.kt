/*
 * Passes user EPG XML text unchanged to the view model's applyProgrammingXml.
 */
package pt.tvplayer.android.ui

fun applyUserEpgXml(viewModel: TVPlayerViewModel, xml: String) {
    viewModel.applyProgrammingXml(xml)
}
