package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Stands in for the game's DrawContext. The renderer is not rebuilt: each draw is written as a plain
 * line, placed after the matrix is applied, so a frame can be read. A texture that names neither a
 * resource nor a registered texture is marked MISSING. Text with no alpha is not drawn, as in the
 * game.
 */
public class class_332 {
	public final List<String> lines = new ArrayList<>();
	private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

	public Matrix3x2fStack method_51448() {
		return matrices;
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {
		lines.add("fill " + box(x1, y1, x2, y2) + " " + Integer.toHexString(color));
	}

	public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
		if (color >>> 24 != 0)
			lines.add("text \"" + text.getString() + "\" " + point(x, y) + " " + Integer.toHexString(color));
	}

	public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
		method_51439(textRenderer, text, centerX - textRenderer.method_1727(text.getString()) / 2, y, color, true);
	}

	/**
	 * Texture draws ignore u, v, region and color; only the box is recorded.
	 */
	public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width,
			int height, int textureWidth, int textureHeight) {
		texture(texture, x, y, x + width, y + height);
	}

	public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width,
			int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
		texture(texture, x, y, x + width, y + height);
	}

	public void method_70845(class_2960 texture, int x1, int y1, int x2, int y2, float u1, float u2, float v1, float v2) {
		texture(texture, x1, y1, x2, y2);
	}

	private void texture(class_2960 texture, int x1, int y1, int x2, int y2) {
		boolean found = class_310.method_1551().method_1531().exists(texture);
		lines.add("texture " + texture + " " + box(x1, y1, x2, y2) + (found ? "" : " MISSING"));
	}

	private String point(float x, float y) {
		Vector2f p = matrices.transformPosition(x, y, new Vector2f());
		return Math.round(p.x) + "," + Math.round(p.y);
	}

	private String box(int x1, int y1, int x2, int y2) {
		return point(x1, y1) + " " + point(x2, y2);
	}
}
