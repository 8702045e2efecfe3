// Stand-in for Fabric Loader: the side a class belongs to.
package net.fabricmc.api;

/**
 * Only CLIENT exists in this stub, unlike Fabric Loader's EnvType, which also has SERVER.
 */
public enum EnvType {
    CLIENT
}
