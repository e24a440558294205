// Stand-in for Fabric's Kit (Fabric SDK, not served by any registry here): the type Fabric.with is given.
package io.fabric.sdk.android;

public abstract class Kit {
}
