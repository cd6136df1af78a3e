// Stand-in for Fabric's Kit: what Fabric.with() registers.
package io.fabric.sdk.android;

public abstract class Kit {
}
