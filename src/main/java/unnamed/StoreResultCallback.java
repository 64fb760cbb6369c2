package unnamed;

/**
 * The host of NearbyStoresFragment: told the operation a store page returned with.
 */
public interface StoreResultCallback {

    void onStoreResult(int operation);
}
