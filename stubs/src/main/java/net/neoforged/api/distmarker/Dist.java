// Stand-in for FML's Dist (net.neoforged.api.distmarker).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
