// Stand-in for FML's IExtensionPoint (net.neoforged.fml): marker for mod extension points.
package net.neoforged.fml;

public interface IExtensionPoint {
}
