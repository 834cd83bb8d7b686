/*
 * Shows two HUD style previews side by side and lets the player pick one by clicking a panel or
 * its button. The choice stays in selectedStyle until the confirm button writes hudStyle and
 * uiPickerDone to the shared ModConfig and saves it. fromSettings decides where the screen leads:
 * with it and a non-null parent, confirm and Cancel return to parent; otherwise method_1507
 * receives null. Panel geometry is repeated in method_25426, method_25394 and method_25402 and
 * must stay identical across them.
 */
package com.selnonia.screen;

import com.selnonia.config.ConfigManager;
import com.selnonia.config.ModConfig;

import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * UI picker screen.
 * Lets the user choose between the 2 visual HUD styles.
 */
public class UiPickerScreen extends class_437 {

    private final class_437 parent;
    private int  selectedStyle = 0; // 0=Compact, 1=Now Playing Card
    /**
     * Also returned by method_25422, and decides whether the Cancel button is added.
     */
    private boolean fromSettings;   // true = opened from settings

    public UiPickerScreen(class_437 parent, boolean fromSettings) {
        super(class_2561.method_43470("Choose Your HUD Style"));
        this.parent = parent;
        this.fromSettings = fromSettings;
        // Starts from the saved style, so the current choice is highlighted when the screen opens.
        this.selectedStyle = ConfigManager.getConfig().hudStyle;
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;

        // Panel dimensions — 42% of screen width each
        int PANEL_Y = 40;
        int PANEL_W = (int)(this.field_22789 * 0.42f);
        int PANEL_H = 120;
        int PANEL_GAP = 20;
        // For a width of 400: cx is 200, PANEL_W is 168, lx is 22 and rx is 210, and the select
        // buttons sit at y 168.
        int lx = cx - PANEL_W - PANEL_GAP / 2;
        int rx = cx + PANEL_GAP / 2;

        // Select buttons — under each panel
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Select Compact"), b -> {
            selectedStyle = 0;
        }).method_46434(lx, PANEL_Y + PANEL_H + 8, PANEL_W, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Select Now Playing"), b -> {
            selectedStyle = 1;
        }).method_46434(rx, PANEL_Y + PANEL_H + 8, PANEL_W, 20).method_46431());


        // Confirm button
        this.method_37063(class_4185.method_46430(class_2561.method_43470("✓  Use Selected Style"), b -> {
            // Both values are saved together, so confirming here completes the picker step even
            // when it is opened from settings.
            ModConfig cfg = ConfigManager.getConfig();
            cfg.hudStyle    = selectedStyle;
            cfg.uiPickerDone = true;
            ConfigManager.saveConfig();
            // Only a settings launch with a parent returns to it; every other case hands null to
            // method_1507.
            if (fromSettings && parent != null) {
                this.field_22787.method_1507(parent);
            } else {
                this.field_22787.method_1507(null);
            }
        }).method_46434(cx - 80, this.field_22790 - 36, 160, 22).method_46431());

        // Cancel button (only when opened from settings)
        if (fromSettings) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> {
                // Leaves the config untouched, so any selection made on this screen is dropped.
                if (parent != null) this.field_22787.method_1507(parent);
                else this.field_22787.method_1507(null);
            }).method_46434(cx + 90, this.field_22790 - 36, 60, 22).method_46431());
        }
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        int cx = this.field_22789 / 2;
        int PANEL_W = (int)(this.field_22789 * 0.42f);
        int PANEL_H = 120;
        int PANEL_GAP = 20;
        int lx = cx - PANEL_W - PANEL_GAP / 2;
        int rx = cx + PANEL_GAP / 2;
        int PANEL_Y = 40;

        // ── Title ─────────────────────────────────────────────────────────────
        class_2561 title = class_2561.method_43470("Choose Your HUD Style")
                .method_27695(class_124.field_1068, class_124.field_1067);
        ctx.method_27534(this.field_22793, title, cx, 14, 0xFFFFFFFF);
        class_2561 sub = class_2561.method_43470("You can always change this in Settings → HUD Style")
                .method_27692(class_124.field_1080);
        ctx.method_27534(this.field_22793, sub, cx, 26, 0xFFAAAAAA);

        // ── Panel backgrounds + selection highlight ───────────────────────────
        renderStylePanel(ctx, lx, PANEL_Y, PANEL_W, PANEL_H, 0, selectedStyle == 0, mouseX, mouseY);

        renderStylePanel(ctx, rx, PANEL_Y, PANEL_W, PANEL_H, 1, selectedStyle == 1, mouseX, mouseY);

    }

    /**
     * The bottom line shows the selected badge on the chosen panel and a grey prompt on the other.
     */
    private void renderStylePanel(class_332 ctx, int px, int py, int pw, int ph,
                                   int style, boolean selected, int mouseX, int mouseY) {
        int borderColor = selected ? 0xFF1DB954 : 0xFF555555;
        int bgColor     = 0xCC111111;

        // Border, then panel background
        ctx.method_25294(px - 2, py - 2, px + pw + 2, py + ph + 2, borderColor);
        ctx.method_25294(px, py, px + pw, py + ph, bgColor);

        // Style name at top
        String name = style == 0 ? "Compact" : "Now Playing Card";
        class_2561 nameText = class_2561.method_43470(name)
                .method_27692(selected ? class_124.field_1060 : class_124.field_1068);
        ctx.method_27534(this.field_22793, nameText, px + pw / 2, py + 4, 0xFFFFFFFF);

        // Mini preview — scaled to panel
        renderMiniPreview(ctx, px + 8, py + 18, pw - 16, style);

        // "Selected" badge
        if (selected) {
            class_2561 tick = class_2561.method_43470("✓ Selected").method_27692(class_124.field_1060);
            ctx.method_27534(this.field_22793, tick, px + pw / 2,
                    py + ph - 12, 0xFF1DB954);
        } else {
            class_2561 click = class_2561.method_43470("Click to select").method_27692(class_124.field_1063);
            ctx.method_27534(this.field_22793, click, px + pw / 2,
                    py + ph - 12, 0xFF555555);
        }

    }

    /**
     * Style 0 draws a 50 pixel tall compact card and any other value a 70 pixel now-playing card;
     * placed 18 pixels into a 120 pixel panel, the taller card ends at 88, above the label at 108.
     */
    private void renderMiniPreview(class_332 ctx, int px, int py, int w, int style) {
        switch (style) {
            case 0 -> {
                // Compact HUD mini-preview
                int mh = 50;
                // Background
                ctx.method_25294(px, py, px + w, py + mh, 0xCC1A1A1A);
                // Accent bar
                ctx.method_25294(px, py, px + 2, py + mh, 0xFF1DB954);
                // Album art box
                ctx.method_25294(px + 4, py + 4, px + 24, py + 44, 0xFF555555);
                // Text
                ctx.method_51439(this.field_22793, class_2561.method_43470("Track Name"), px + 30, py + 8, 0xFFFFFFFF, false);
                ctx.method_51439(this.field_22793, class_2561.method_43470("Artist"), px + 30, py + 18, 0xFFAAAAAA, false);
                String ts = "2:34 / 5:07";
                // The timestamp's width is measured so it can be right-aligned 2 pixels inside the
                // preview's right edge.
                int tsW = this.field_22793.method_1727(ts);
                ctx.method_51439(this.field_22793, class_2561.method_43470(ts), px + w - tsW - 2, py + 8, 0xFFCCCCCC, false);
                // Progress bar
                ctx.method_25294(px + 30, py + 38, px + w - 4, py + 42, 0xFF333333);
                // The fill covers 46% of a track w-34 wide; with w 152 that is 54 of 118 pixels.
                ctx.method_25294(px + 30, py + 38, px + 30 + (int)((w - 34) * 0.46f), py + 42, 0xFFFFFFFF);
            }
            default -> {
                // Now Playing card mini-preview
                int mh = 70;
                ctx.method_25294(px, py, px + w, py + mh, 0xCC111111);
                // Source label
                ctx.method_51439(this.field_22793, class_2561.method_43470("now playing").method_27692(class_124.field_1080),
                    px + 32, py + 4, 0xFF888888, false);
                // Album art
                ctx.method_25294(px + 2, py + 2, px + 28, py + 68, 0xFF444444);
                // Text
                ctx.method_51439(this.field_22793, class_2561.method_43470("Track Name"), px + 32, py + 14, 0xFFFFFFFF, false);
                ctx.method_51439(this.field_22793, class_2561.method_43470("Artist"), px + 32, py + 24, 0xFF888888, false);
                // Accent dot
                ctx.method_25294(px + w - 10, py + 4, px + w - 4, py + 10, 0xFF1DB954);
                // Progress
                ctx.method_25294(px + 32, py + 54, px + w - 4, py + 58, 0xFF333333);
                // The accent fill covers 38% of the track from px+32 to px+w-4, a width of w-36;
                // with w 152 that is 44 of 116 pixels.
                ctx.method_25294(px + 32, py + 54, px + 32 + (int)((w - 36) * 0.38f), py + 58, 0xFF1DB954);
                ctx.method_51439(this.field_22793, class_2561.method_43470("1:12"), px + 32, py + 44, 0xFF888888, false);
                String rem = "-3:55";
                // The remaining time is measured and right-aligned 4 pixels inside the right edge,
                // level with the elapsed time on the left.
                int rw = this.field_22793.method_1727(rem);
                ctx.method_51439(this.field_22793, class_2561.method_43470(rem), px + w - rw - 4, py + 44, 0xFF888888, false);
            }
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // With a single step, panel hits are checked on every click; a hit selects the style and
        // returns true without reaching super.
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        int cx = this.field_22789 / 2;
        int PANEL_W = (int)(this.field_22789 * 0.42f);
        int PANEL_H = 120;
        int PANEL_GAP = 20;
        int lx = cx - PANEL_W - PANEL_GAP / 2;
        int rx = cx + PANEL_GAP / 2;
        int PANEL_Y = 40;

        // Let panel clicks select a style
        if (mouseX >= lx && mouseX <= lx + PANEL_W && mouseY >= PANEL_Y && mouseY <= PANEL_Y + PANEL_H) {
            selectedStyle = 0; return true;
        }
        if (mouseX >= rx && mouseX <= rx + PANEL_W && mouseY >= PANEL_Y && mouseY <= PANEL_Y + PANEL_H) {
            selectedStyle = 1; return true;
        }
        return super.method_25402(click, doubled);
    }

    /**
     * Returns fromSettings, so this answers true only when the screen was opened from settings.
     */
    @Override
    public boolean method_25422() { return fromSettings; }
}
