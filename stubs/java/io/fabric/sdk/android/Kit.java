// Stand-in for the Fabric SDK's kit base class (reporting service that cannot be reached here).
package io.fabric.sdk.android;

public abstract class Kit {
}
