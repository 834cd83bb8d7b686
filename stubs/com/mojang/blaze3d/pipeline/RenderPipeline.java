package com.mojang.blaze3d.pipeline;

/**
 * Stands in for the renderer's pipeline type; the renderer is not rebuilt.
 */
public class RenderPipeline {
}
