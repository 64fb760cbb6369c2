package unnamed;

import net.cyrinia.belezuca.api.AbstractRequest;

/**
 * A request of the favourites editor (its store groups or its save), run by its loader.
 */
public abstract class StoreRequest extends AbstractRequest {

    protected StoreRequest(String method, int resId, Object... args) {
        super(method, resId, args);
    }
}
