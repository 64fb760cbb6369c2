package unnamed;

/**
 * What EditFavoritesFragment tells its host about a save.
 */
public interface FavoritesActivityCallbacks {

    void onSaveStarted();

    void onSaveSuccess();

    void onNothingToSave();
}
