package net.minecraft;

/**
 * Stands in for a texture.
 */
public abstract class class_1044 {
}
