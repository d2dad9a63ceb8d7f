/*
 * Turns catsJson into series categories via XtreamContent.parseSeriesCategories when invoked.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.network.XtreamContent

class SeriesCategoriesParse(private val catsJson: String) {
    suspend operator fun invoke() = XtreamContent.parseSeriesCategories(catsJson)
}
