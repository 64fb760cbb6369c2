package unnamed;

/**
 * The geofences columns a store's entry notification reads (GeofencingService), in the order it
 * reads them: store id, store group id, custom title, custom message.
 */
public interface StoreNotificationQuery {

    String[] PROJECTION = {
            "store_geofence_store_id",
            "store_geofence_storegroup_id",
            "store_geofence_custom_title",
            "store_geofence_custom_message"
    };
}
