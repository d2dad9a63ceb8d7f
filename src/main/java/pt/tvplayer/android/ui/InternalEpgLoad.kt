package pt.tvplayer.android.ui

// Extrai o carregamento do EPG interno.
class InternalEpgLoad(private val model: TVPlayerViewModel) {
    /**
     * Nothing loads until invoked; the view model does the actual work.
     */
    suspend operator fun invoke() {
        model.loadInternalEpg()
    }
}
