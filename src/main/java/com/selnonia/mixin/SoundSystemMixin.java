/*
 * Hooks class_1140 so that MusicManager follows each sound whose method_4774() value is
 * class_3419.field_15253 or field_15247. Starts, single stops, stop-all, pause and resume each
 * feed MusicManager's static tracker. When Spotify use and muting are both enabled in the config
 * and SpotifyManager reports playback, such sounds are refused before they start.
 */
package com.selnonia.mixin;

import com.selnonia.config.ConfigManager;
import com.selnonia.config.ModConfig;
import com.selnonia.music.MusicManager;
import com.selnonia.music.SpotifyManager;

import java.util.Arrays;

import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_3419;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1140.class)
public class SoundSystemMixin {

    /**
     * Runs before method_4854. Setting a return value through cir cancels the original call, so
     * the sound never plays.
     */
    @Inject(method = "method_4854(Lnet/minecraft/class_1113;)Lnet/minecraft/class_1140$class_11518;", at = @At("HEAD"), cancellable = true)
    private void onPlay(class_1113 sound, CallbackInfoReturnable<class_1140.class_11518> cir) {
        if (sound.method_4774() == class_3419.field_15253 || sound.method_4774() == class_3419.field_15247) {
            
            ModConfig config = ConfigManager.getConfig();
            // The mute check comes before onMusicStarted, so a refused sound leaves the tracked
            // sound and its clock untouched.
            if (config.useSpotify && config.muteMinecraftMusicWhenSpotifyPlays && SpotifyManager.isPlaying()) {
                cir.setReturnValue(class_1140.class_11518.field_60956);
                return;
            }

            MusicManager.onMusicStarted(sound);
        }
    }

    @Inject(method = "method_19753(Lnet/minecraft/class_1113;)V", at = @At("HEAD"))
    private void onStop(class_1113 sound, CallbackInfo ci) {
        // Every stopped sound is forwarded, and MusicManager ignores any sound that is not the
        // tracked one.
        MusicManager.onMusicStopped(sound);
    }

    @Inject(method = "method_4843", at = @At("HEAD"))
    private void onStopAll(CallbackInfo ci) {
        // The tracked sound may be null, and onMusicStopped then changes nothing.
        MusicManager.onMusicStopped(MusicManager.getCurrentMusic());
    }
    
    /**
     * Pausing and resuming the sound system drive the pause clock. A call with nothing tracked is
     * ignored, and so is a pause that leaves the tracked sound's category playing.
     */
    @Inject(method = "method_71937", at = @At("HEAD"))
    private void onPauseAllExcept(class_3419[] categories, CallbackInfo ci) {
        class_1113 music = MusicManager.getCurrentMusic();
        // contains compares with equals, so an empty categories array never matches and the pause
        // clock starts.
        if (music == null || !Arrays.asList(categories).contains(music.method_4774()))
            MusicManager.updatePauseState(true);
    }
    
    @Inject(method = "method_19762", at = @At("HEAD"))
    private void onResumeAll(CallbackInfo ci) {
        // This runs unconditionally, and updatePauseState only acts when a pause is recorded.
        MusicManager.updatePauseState(false);
    }
}
