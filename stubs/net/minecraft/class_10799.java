package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/**
 * Stands in for the game's render pipelines: the GUI textured one.
 */
public class class_10799 {
	public static final RenderPipeline field_56883 = new RenderPipeline();
}
