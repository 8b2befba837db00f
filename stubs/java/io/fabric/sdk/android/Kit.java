/* Stand-in for the Fabric SDK (io.fabric.sdk.android), only the members this project calls. */
package io.fabric.sdk.android;

/** A component started through Fabric.with. */
public abstract class Kit {
}
