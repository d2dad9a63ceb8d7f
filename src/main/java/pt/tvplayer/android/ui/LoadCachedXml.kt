/*
 * Returns the EPG text previously cached by the model's repository.
 */
package pt.tvplayer.android.ui

suspend fun loadCachedXml(model: TVPlayerViewModel): String =
    model.repo.loadCachedEpg()
