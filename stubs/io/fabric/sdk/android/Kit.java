// Stand-in for the Fabric SDK's kit type: only the common type of the kits handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
