package unnamed;

/**
 * Receives the Facebook ad id once Facebook handed it out.
 */
public interface AdIdListener {
    void onAdIdReceived(String adId);
}
