/*
 * Runs a four-step setup flow on one screen, with page choosing which buttons method_25426 adds
 * and what method_25394 draws. Each navigation button sets page, then calls method_37067 and
 * method_25426 again, so the widgets are rebuilt for the new step while the screen object and its
 * selectedStyle stay the same. The shared ModConfig from ConfigManager gets hudStyle only on the
 * style step's Next, and uiPickerDone only on Finish Setup, each followed by saveConfig. Panel
 * geometry is recomputed identically in method_25426, method_25394 and method_25402, so buttons,
 * panels and click areas line up only while those copies agree.
 */
package com.selnonia.screen;

import com.selnonia.config.ConfigManager;
import com.selnonia.config.ModConfig;
import com.selnonia.music.SpotifyAuthServer;

import java.net.URI;

import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6599;

public class SetupWizardScreen extends class_437 {

    /**
     * Screen passed to method_1507 when Finish Setup is pressed; it is not changed after
     * construction.
     */
    private final class_437 parent;
    
    /**
     * Current step, 0 to 3; any other value makes method_25426 add no buttons and method_25394
     * draw only the watermark.
     */
    private int page = 0;
    /**
     * Style chosen on the style step, 0 for the compact preview and 1 for the glass one; it starts
     * from the saved hudStyle, so reopening the wizard shows the current choice.
     */
    private int selectedStyle = 0;

    public SetupWizardScreen(class_437 parent) {
        super(class_2561.method_43470("SpotiHUD Setup"));
        this.parent = parent;
        this.selectedStyle = ConfigManager.getConfig().hudStyle;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        method_37067();

        // bottomY is the row 30 pixels above the bottom edge for the Back/Next pair; Back spans
        // cx-125 to cx-5 and Next cx+5 to cx+125, leaving a 10 pixel gap centred on cx.
        int cx = this.field_22789 / 2;
        int bottomY = this.field_22790 - 30;

        if (page == 0) {
            // Welcome Page
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Get Started"), button -> {
                // Moves to the style step; the rebuild replaces this single button with that
                // step's four.
                page = 1;
                method_37067();
                method_25426();
            }).method_46434(cx - 60, bottomY, 120, 20).method_46431());
            
        } else if (page == 1) {
            // Style Page
            int PANEL_W = (int) (this.field_22789 * 0.42f);
            // Two panels, each 42% of the width, sit either side of a 20 pixel gap centred on cx;
            // for a width of 400, cx is 200, PANEL_W is 168, lx is 22 and rx is 210, so the right
            // panel ends at 378.
            int PANEL_GAP = 20;
            int lx = cx - PANEL_W - PANEL_GAP / 2;
            int rx = cx + PANEL_GAP / 2;
            int PANEL_Y = 40;
            int PANEL_H = 120;
            
            // The select buttons sit 8 pixels below the panels, at y 168, and only change
            // selectedStyle; nothing is written to the config here.
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Select Compact"), b -> selectedStyle = 0)
                .method_46434(lx, PANEL_Y + PANEL_H + 8, PANEL_W, 20).method_46431());
                
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Select Glass"), b -> selectedStyle = 1)
                .method_46434(rx, PANEL_Y + PANEL_H + 8, PANEL_W, 20).method_46431());

            // Going back saves nothing, but selectedStyle keeps the unsaved choice, so it is still
            // shown if the player returns to this step.
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Back"), b -> {
                page = 0; method_37067(); method_25426();
            }).method_46434(cx - 125, bottomY, 120, 20).method_46431());
            
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Next"), b -> {
                // hudStyle is saved here, before the later steps, while uiPickerDone stays unset
                // until Finish Setup.
                ModConfig cfg = ConfigManager.getConfig();
                cfg.hudStyle = selectedStyle;
                ConfigManager.saveConfig();
                page = 2; method_37067(); method_25426();
            }).method_46434(cx + 5, bottomY, 120, 20).method_46431());
            
        } else if (page == 2) {
            // Spotify Page
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Login to Spotify (Browser)"), b -> {
                // The auth server is started before the local URI is opened; the outcome reaches
                // this screen only through spotifyAccessToken and SpotifyAuthServer.hasFailed,
                // which method_25394 reads on every frame.
                SpotifyAuthServer.start();
                class_156.method_668().method_673(URI.create("http://127.0.0.1:8888/"));
            }).method_46434(cx - 100, this.field_22790 / 2 - 10, 200, 20).method_46431());

            this.method_37063(class_4185.method_46430(class_2561.method_43470("Back"), b -> {
                page = 1; method_37067(); method_25426();
            }).method_46434(cx - 125, bottomY, 120, 20).method_46431());
            
            // Next does not wait for authentication, so this step can be passed whether or not a
            // token arrived.
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Next"), b -> {
                page = 3; method_37067(); method_25426();
            }).method_46434(cx + 5, bottomY, 120, 20).method_46431());
            
        } else if (page == 3) {
            // Keybinds Page
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Open Vanilla Keybinds"), b -> {
                // The wizard instance is passed as the new screen's first argument, and its page
                // stays 3 meanwhile.
                this.field_22787.method_1507(new class_6599(this, this.field_22787.field_1690));
            }).method_46434(cx - 100, this.field_22790 / 2 - 10, 200, 20).method_46431());

            this.method_37063(class_4185.method_46430(class_2561.method_43470("Back"), b -> {
                page = 2; method_37067(); method_25426();
            }).method_46434(cx - 125, bottomY, 120, 20).method_46431());
            
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Finish Setup"), b -> {
                // Marks setup as done and saves it before switching to parent, so the flag is
                // stored even though the wizard is left.
                ModConfig cfg = ConfigManager.getConfig();
                cfg.uiPickerDone = true;
                ConfigManager.saveConfig();
                this.field_22787.method_1507(parent);
            }).method_46434(cx + 5, bottomY, 120, 20).method_46431());
        }
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // The game draws the background before calling this, so the widgets end up on top of it.
        super.method_25394(ctx, mouseX, mouseY, delta);

        // Watermark
        var mark = class_2561.method_43470("Made by SampleAuthor").method_27692(class_124.field_1063);
        ctx.method_27534(this.field_22793, mark, this.field_22789 / 2, this.field_22790 - 15, 0xFF555555);

        int cx = this.field_22789 / 2;

        if (page == 0) {
            // Welcome Page Text
            class_2561 title = class_2561.method_43470("Welcome to SpotiHUD").method_27695(class_124.field_1060, class_124.field_1067);
            class_2561 desc1 = class_2561.method_43470("A SpotiHUD Mod").method_27692(class_124.field_1080);
            class_2561 desc2 = class_2561.method_43470("Let's get everything set up!");
            ctx.method_27534(this.field_22793, title, cx, this.field_22790 / 2 - 40, 0xFFFFFFFF);
            ctx.method_27534(this.field_22793, desc1, cx, this.field_22790 / 2 - 24, 0xFFAAAAAA);
            ctx.method_27534(this.field_22793, desc2, cx, this.field_22790 / 2 - 10, 0xFFAAAAAA);
            
        } else if (page == 1) {
            // Style Page
            class_2561 header = class_2561.method_43470("Choose Your HUD Style")
                    .method_27695(class_124.field_1068, class_124.field_1067);
            ctx.method_27534(this.field_22793, header, cx, 14, 0xFFFFFFFF);

            // Same geometry as in method_25426, so each panel sits directly above its select
            // button.
            int PANEL_W = (int) (this.field_22789 * 0.42f);
            int PANEL_GAP = 20;
            int lx = cx - PANEL_W - PANEL_GAP / 2;
            int rx = cx + PANEL_GAP / 2;
            int PANEL_Y = 40;
            int PANEL_H = 120;

            // Each call is told whether it is the chosen panel, so while selectedStyle is 0 or 1
            // exactly one panel gets the accent border and badge.
            renderStylePanel(ctx, lx, PANEL_Y, PANEL_W, PANEL_H, 0, selectedStyle == 0);
            renderStylePanel(ctx, rx, PANEL_Y, PANEL_W, PANEL_H, 1, selectedStyle == 1);
            
        } else if (page == 2) {
            // Spotify Page Text
            class_2561 header = class_2561.method_43470("Connect Spotify").method_27695(class_124.field_1060, class_124.field_1067);
            ctx.method_27534(this.field_22793, header, cx, 40, 0xFFFFFFFF);
            
            // Show success, failure, or a waiting hint while login is pending
            if (!ConfigManager.getConfig().spotifyAccessToken.isEmpty()) {
                class_2561 text = class_2561.method_43470("✓ Authentication Complete!").method_27695(class_124.field_1060, class_124.field_1067);
                ctx.method_27534(this.field_22793, text, cx, this.field_22790 / 2 + 20, 0xFFFFFFFF);
                class_2561 desc = class_2561.method_43470("You are now connected to Spotify.");
                ctx.method_27534(this.field_22793, desc, cx, this.field_22790 / 2 + 35, 0xFFAAAAAA);
            } else if (SpotifyAuthServer.hasFailed) {
                class_2561 text = class_2561.method_43470("✗ Authentication Failed").method_27695(class_124.field_1061, class_124.field_1067);
                ctx.method_27534(this.field_22793, text, cx, this.field_22790 / 2 + 20, 0xFFFFFFFF);
                class_2561 desc = class_2561.method_43470("Check your Client ID/Secret and try again.");
                ctx.method_27534(this.field_22793, desc, cx, this.field_22790 / 2 + 35, 0xFFAAAAAA);
            } else {
                class_2561 desc = class_2561.method_43470("Click below to log in and authorize the mod.");
                ctx.method_27534(this.field_22793, desc, cx, this.field_22790 / 2 - 30, 0xFFAAAAAA);
                class_2561 waiting = class_2561.method_43470("Waiting for browser login...").method_27692(class_124.field_1054);
                ctx.method_27534(this.field_22793, waiting, cx, this.field_22790 / 2 + 20, 0xFFFFFFFF);
            }
            
        } else if (page == 3) {
            // Keybinds Page
            class_2561 header = class_2561.method_43470("Wanna change you're keybinds for SpotiHUD?").method_27695(class_124.field_1068, class_124.field_1067);
            ctx.method_27534(this.field_22793, header, cx, 40, 0xFFFFFFFF);
            
            class_2561 desc = class_2561.method_43470("You can skip this and set them later in Controls -> Keybinds");
            ctx.method_27534(this.field_22793, desc, cx, this.field_22790 / 2 - 30, 0xFFAAAAAA);
            
            class_2561 desc2 = class_2561.method_43470("Look for the 'SpotiHUD' category!");
            ctx.method_27534(this.field_22793, desc2, cx, this.field_22790 / 2 + 20, 0xFFAAAAAA);
        }
    }

    /**
     * Draws one panel: a 2 pixel frame, a translucent fill, the centred style name, a preview
     * inset 8 pixels from each side and starting 18 pixels down, and a badge 12 pixels above the
     * bottom when selected.
     */
    private void renderStylePanel(class_332 ctx, int px, int py, int pw, int ph,
                                  int style, boolean selected) {
        int borderColor = selected ? 0xFF1DB954 : 0xFF555555;
        int bgColor     = 0xCC111111;

        // The border rectangle extends 2 pixels beyond the panel on every side and the background
        // is drawn over it, leaving a 2 pixel frame around the panel.
        ctx.method_25294(px - 2, py - 2, px + pw + 2, py + ph + 2, borderColor);
        ctx.method_25294(px, py, px + pw, py + ph, bgColor);

        // Any style other than 0 is labelled and drawn as the glass panel.
        String name = style == 0 ? "Compact" : "Liquid Glass";
        class_2561 nameText = class_2561.method_43470(name).method_27692(selected ? class_124.field_1060 : class_124.field_1068);
        ctx.method_27534(this.field_22793, nameText, px + pw / 2, py + 4, 0xFFFFFFFF);

        // mw leaves 8 pixels of margin on each side; with pw 168 it is 152.
        int mx = px + 8, my = py + 18, mw = pw - 16;

        if (style == 0) {
            // Compact preview
            int mh = 50;
            ctx.method_25294(mx, my, mx + mw, my + mh, 0xCC1A1A1A);
            ctx.method_25294(mx, my, mx + 2, my + mh, 0xFF1DB954);
            ctx.method_25294(mx + 4, my + 4, mx + 24, my + 44, 0xFF555555);
            ctx.method_51439(this.field_22793, class_2561.method_43470("Track Name"), mx + 30, my + 8,  0xFFFFFFFF, false);
            ctx.method_51439(this.field_22793, class_2561.method_43470("Artist"),     mx + 30, my + 18, 0xFFAAAAAA, false);
            ctx.method_25294(mx + 30, my + 38, mx + mw - 4, my + 42, 0xFF333333);
            // The white fill covers 46% of the track, which runs from mx+30 to mx+mw-4, a width of
            // mw-34; with mw 152 the track is 118 wide and the fill is 54 pixels.
            ctx.method_25294(mx + 30, my + 38, mx + 30 + (int)((mw - 34) * 0.46f), my + 42, 0xFFFFFFFF);
        } else {
            // Glass preview with rounded corners, tinted by the configured opacity
            int mh = 56;
            // glassOpacity scaled to 0-255 becomes the alpha byte over a dark grey; 0.5 gives 127
            // and a colour of 0x7F111111.
            int opacity = (int)(ConfigManager.getConfig().glassOpacity * 255);
            int glassBg = (opacity << 24) | 0x111111;
            // Five fills build a rounded rectangle: the outer rows are inset 2 pixels, the next
            // rows 1 pixel, and the middle block spans the full width; none overlap, so the
            // translucent colour stays even.
            ctx.method_25294(mx + 2, my, mx + mw - 2, my + 1, glassBg);
            ctx.method_25294(mx + 1, my + 1, mx + mw - 1, my + 2, glassBg);
            ctx.method_25294(mx, my + 2, mx + mw, my + mh - 2, glassBg);
            ctx.method_25294(mx + 1, my + mh - 2, mx + mw - 1, my + mh - 1, glassBg);
            ctx.method_25294(mx + 2, my + mh - 1, mx + mw - 2, my + mh, glassBg);

            ctx.method_51439(this.field_22793, class_2561.method_43470("now playing").method_27692(class_124.field_1080),
                    mx + 46, my + 8, 0xFF888888, false);
            ctx.method_25294(mx + 8, my + 8, mx + 40, my + 40, 0xFF444444);
            ctx.method_51439(this.field_22793, class_2561.method_43470("Track Name"), mx + 46, my + 18, 0xFFFFFFFF, false);
            ctx.method_51439(this.field_22793, class_2561.method_43470("Artist"),     mx + 46, my + 28, 0xFF888888, false);
            ctx.method_25294(mx + 46, my + 46, mx + mw - 30, my + 48, 0xFF555555);
            // The track runs from mx+46 to mx+mw-30, a width of mw-76; the fill is 38% of it, 28
            // pixels when mw is 152.
            ctx.method_25294(mx + 46, my + 46, mx + 46 + (int)((mw - 76) * 0.38f), my + 48, 0xFFFFFFFF);
        }

        if (selected) {
            class_2561 tick = class_2561.method_43470("✓ Selected").method_27692(class_124.field_1060);
            ctx.method_27534(this.field_22793, tick, px + pw / 2, py + ph - 12, 0xFF1DB954);
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only the style step turns panel clicks into a selection; the bounds include both edges
        // but not the 2 pixel frame, and a hit returns true without calling super.
        if (page == 1) {
            double mouseX = click.comp_4798();
            double mouseY = click.comp_4799();
            int cx = this.field_22789 / 2;
            int PANEL_W = (int) (this.field_22789 * 0.42f);
            int PANEL_H = 120;
            int PANEL_GAP = 20;
            int lx = cx - PANEL_W - PANEL_GAP / 2;
            int rx = cx + PANEL_GAP / 2;
            int PANEL_Y = 40;
            if (mouseX >= lx && mouseX <= lx + PANEL_W && mouseY >= PANEL_Y && mouseY <= PANEL_Y + PANEL_H) {
                selectedStyle = 0;
                return true;
            }
            if (mouseX >= rx && mouseX <= rx + PANEL_W && mouseY >= PANEL_Y && mouseY <= PANEL_Y + PANEL_H) {
                selectedStyle = 1;
                return true;
            }
        }
        // Every other click, including clicks on the buttons, goes to the superclass handling.
        return super.method_25402(click, doubled);
    }

    /**
     * Fixed to false on every step of the wizard.
     */
    @Override public boolean method_25422() { return false; }
}
