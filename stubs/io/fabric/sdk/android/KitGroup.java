/*
 * Stand-in for Fabric's io.fabric.sdk.android.KitGroup (Fabric 1.4.8, not served by any registry): a kit
 * that bundles other kits.
 */
package io.fabric.sdk.android;

import java.util.Collection;

public interface KitGroup {

    Collection<? extends Kit> getKits();
}
