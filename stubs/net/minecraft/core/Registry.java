// Stand-in for Minecraft's Registry: a type that names what a registry key holds.
package net.minecraft.core;

public interface Registry<T> {
}
