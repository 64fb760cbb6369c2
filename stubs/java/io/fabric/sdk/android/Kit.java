// Stand-in for the Fabric SDK (plain stand-in): the base type of the kits handed to
// Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
