/*
 * Lets the user move, scale and set the backdrop opacity of the music HUD on a live preview drawn
 * with the same size and render routines as the real HUD. Every drag, resize, scroll and slider
 * change writes straight into the shared config object, so the preview follows on the next frame.
 * The constructor snapshots position, scale and opacity. Cancel writes that snapshot back, while
 * Apply and closing the screen persist the current values. A press chooses resize or move mode, a
 * drag updates the config in that mode, and a release ends both.
 */
package com.selnonia.screen;

import com.selnonia.SelnoNiaMod;
import com.selnonia.config.ConfigManager;
import com.selnonia.config.ModConfig;
import com.selnonia.hud.MusicHud;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class EditHudScreen extends class_437 {

    /**
     * Screen returned to by Apply, Cancel and close.
     */
    private final class_437 parent;
    private final class_2960 BACKGROUND = class_2960.method_60655(SelnoNiaMod.MOD_ID, "textures/gui/background.png");

    // Drag & Resize State
    private boolean isDragging = false;
    /**
     * At most one mode is set per press. The resize corner is tested first, so it wins where it
     * overlaps the HUD body.
     */
    private boolean isResizing = false;
    /**
     * Distance from the HUD origin to the cursor at the press, in screen pixels, so dragging keeps
     * the grabbed point under the cursor instead of snapping the HUD corner to it.
     */
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;

    // Backup for Cancel
    private int originalX, originalY;
    /**
     * Captured when the screen is built, before any edit; only the Cancel button reads these.
     */
    private float originalScale;
    private float originalGlassOpacity;

    public EditHudScreen(class_437 parent) {
        super(class_2561.method_43470("Edit HUD"));
        this.parent = parent;

        // Save state for "Cancel"
        ModConfig config = ConfigManager.getConfig();
        this.originalX = config.hudPosX;
        this.originalY = config.hudPosY;
        this.originalScale = config.hudScale;
        this.originalGlassOpacity = config.glassOpacity;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Apply Button (Right)
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Apply"), btn -> {
            // Persists whatever the config holds now, including slider, drag and scroll changes
            // made on this screen.
            ConfigManager.saveConfig();
            this.field_22787.method_1507(parent);
        }).method_46434(this.field_22789 / 2 + 5, this.field_22790 - 30, 100, 20).method_46431());

        // Cancel Button (Left)
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), btn -> {
            // Cancel only restores the in-memory values and does not save, so the file keeps
            // whatever was last persisted.
            ModConfig config = ConfigManager.getConfig();
            config.hudPosX = originalX;
            config.hudPosY = originalY;
            config.hudScale = originalScale;
            config.glassOpacity = originalGlassOpacity;
            this.field_22787.method_1507(parent);
        }).method_46434(this.field_22789 / 2 - 105, this.field_22790 - 30, 100, 20).method_46431());

        // Opacity Slider (Top Center)
        this.method_37063(new class_357(this.field_22789 / 2 - 100, 20, 200, 20,
                class_2561.method_43470("Glass Opacity / Blur: " + (int)(ConfigManager.getConfig().glassOpacity * 100) + "%"),
                ConfigManager.getConfig().glassOpacity) {

            @Override
            protected void method_25346() {
                // The slider value runs 0 to 1 and the label truncates it, e.g. 0.456 shows "45%".
                this.method_25355(class_2561.method_43470("Glass Opacity / Blur: " + (int)(this.field_22753 * 100) + "%"));
            }

            @Override
            protected void method_25344() {
                // Written on every value change, so the preview backdrop alpha updates while
                // sliding.
                ConfigManager.getConfig().glassOpacity = (float) this.field_22753;
            }
        });
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Stretches the whole texture, UV 0 to 1, over the full screen.
        context.method_70845(BACKGROUND, 0, 0, this.field_22789, this.field_22790, 0.0F, 1.0F, 0.0F, 1.0F);

        // --- ✨ LIVE HUD PREVIEW ✨ ---
        ModConfig config = ConfigManager.getConfig();

        // Translate then scale means HUD-local coordinates are multiplied by hudScale and then
        // offset by the position. The push and pop pair keeps this transform from reaching the
        // widgets drawn afterwards.
        context.method_51448().pushMatrix();
        context.method_51448().translate(config.hudPosX, config.hudPosY);
        context.method_51448().scale(config.hudScale, config.hudScale);

        // Use shared size logic from MusicHud
        int w = MusicHud.getHudWidth(config);
        int h = MusicHud.getHudHeight(config);
        // Opacity becomes the alpha byte over black, e.g. 0.5 gives 127, so 0x7F000000.
        int bgCol = ((int)(config.glassOpacity * 255) << 24);

        // Any style value other than 1 falls back to the compact layout.
        if (config.hudStyle == 1) {
            MusicHud.renderNowPlayingStyle(context, this.field_22793, config, true, false,
                    "Simulated Track Name", "Simulated Artist", 83000L, bgCol);
        } else {
            MusicHud.renderCompactStyle(context, this.field_22793, config, true, false,
                    "Simulated Track Name", "Simulated Artist", 83000L, bgCol);
        }

        // Draw Resize Handle
        if (isMouseOverHud(mouseX, mouseY, config, w, h)) {
            // Drawn in HUD-local space inside the transform, so the three rectangles form a small
            // white mark at the bottom-right corner that grows with the scale. It shows whenever
            // the cursor is over the HUD body, not only over the grab corner.
            context.method_25294(w - 4, h - 1, w, h, 0xFFFFFFFF);
            context.method_25294(w - 1, h - 4, w, h, 0xFFFFFFFF);
            context.method_25294(w - 2, h - 2, w, h, 0xFFFFFFFF);
        }

        context.method_51448().popMatrix();

        // Called last so the buttons and slider are drawn over the preview.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    // --- HITBOX LOGIC ---
    private boolean isMouseOverHud(int mouseX, int mouseY, ModConfig config, int w, int h) {
        // Hit test in screen pixels uses the unscaled size times hudScale from the stored origin,
        // with inclusive edges, e.g. posX 10, width 100 and scale 2 accept x from 10 to 210.
        float scaledW = w * config.hudScale;
        float scaledH = h * config.hudScale;

        return mouseX >= config.hudPosX && mouseX <= config.hudPosX + scaledW &&
                mouseY >= config.hudPosY && mouseY <= config.hudPosY + scaledH;
    }

    private boolean isMouseOverResizeCorner(int mouseX, int mouseY, ModConfig config, int w, int h) {
        float scaledW = w * config.hudScale;
        float scaledH = h * config.hudScale;
        // The corner box reaches 15 pixels inside and 5 outside the scaled bottom-right corner.
        // With the numbers above it accepts x from 195 to 215.
        int cornerSize = 15;

        return mouseX >= config.hudPosX + scaledW - cornerSize && mouseX <= config.hudPosX + scaledW + 5 &&
                mouseY >= config.hudPosY + scaledH - cornerSize && mouseY <= config.hudPosY + scaledH + 5;
    }

    // --- MOUSE HOOKS ---

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        ModConfig config = ConfigManager.getConfig();
        int bw = MusicHud.getHudWidth(config);
        int bh = MusicHud.getHudHeight(config);

        // Only button 0 starts a mode; other buttons go to the default handling.
        if (click.method_74245() == 0) {
            if (isMouseOverResizeCorner((int)click.comp_4798(), (int)click.comp_4799(), config, bw, bh)) {
                isResizing = true;
                return true;
            }
            if (isMouseOverHud((int)click.comp_4798(), (int)click.comp_4799(), config, bw, bh)) {
                isDragging = true;
                dragOffsetX = (int)click.comp_4798() - config.hudPosX;
                dragOffsetY = (int)click.comp_4799() - config.hudPosY;
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        ModConfig config = ConfigManager.getConfig();

        if (isResizing) {
            int bw = MusicHud.getHudWidth(config);
            int bh = MusicHud.getHudHeight(config);

            // The new scale puts the scaled corner at the cursor on the larger axis. With posX 10,
            // cursor x 210 and width 100 this gives 2.0; with posY 10, cursor y 60 and height 40
            // it gives 1.25; 2.0 wins and is clamped to 0.2 to 5.0. A cursor left of or above the
            // origin gives a negative ratio, which the clamp raises to 0.2.
            float newScaleX = ((float)click.comp_4798() - config.hudPosX) / bw;
            float newScaleY = ((float)click.comp_4799() - config.hudPosY) / bh;
            float newScale = Math.max(newScaleX, newScaleY);

            config.hudScale = Math.max(0.2f, Math.min(5.0f, newScale));
            return true;
        }

        if (isDragging) {
            config.hudPosX = (int)click.comp_4798() - dragOffsetX;
            config.hudPosY = (int)click.comp_4799() - dragOffsetY;
            return true;
        }
        return super.method_25403(click, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Clears both modes only for button 0 while a mode is active; other releases pass to the
        // default handling.
        if (click.method_74245() == 0 && (isDragging || isResizing)) {
            isDragging = false;
            isResizing = false;
            return true;
        }
        return super.method_25406(click);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        ModConfig config = ConfigManager.getConfig();
        // Each event steps the scale by 0.05 wherever the cursor is. The clamp to 0.5 to 3.0 also
        // runs when the vertical amount is zero, so a scale above 3.0 set by resizing drops to 3.0
        // on any scroll event. Returning true keeps scroll from default handling.
        if (verticalAmount > 0) config.hudScale += 0.05f;
        else if (verticalAmount < 0) config.hudScale -= 0.05f;
        config.hudScale = Math.max(0.5f, Math.min(3.0f, config.hudScale));
        return true;
    }

    @Override
    public void method_25419() {
        // Closing saves like Apply, not like Cancel.
        ConfigManager.saveConfig();
        this.field_22787.method_1507(parent);
    }
}
