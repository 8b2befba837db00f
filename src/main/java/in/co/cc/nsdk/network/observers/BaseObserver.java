package in.co.cc.nsdk.network.observers;

/**
 * Marker for every observer the network layer carries; VolleyHelper holds them as this type.
 */
public interface BaseObserver {
}
