/*
 * Keeps one tracked sound in static state, together with a pause-aware playback clock and controls
 * that act on the client's sound engine. The sound hooks feed it starts, stops and pause changes.
 * onMusicStarted resets the clock, updatePauseState freezes and resumes it, and getPlaybackTimeMs
 * reads it. Once the tracked sound is cleared, pause updates are ignored and the playback time
 * reads zero.
 */
package com.selnonia.music;

import com.selnonia.hud.MusicHud;

import net.minecraft.class_1113;
import net.minecraft.class_310;
import net.minecraft.class_3419;

public class MusicManager {
    private static class_1113 currentMusic = null;
    private static long trackStartTime = 0;
    private static long trackPauseTime = 0;
    private static boolean isPaused = false;
    /**
     * Total milliseconds spent paused since the current sound started, subtracted from the elapsed
     * time.
     */
    private static long accumulatedPauseTime = 0;

    public static void onMusicStarted(class_1113 sound) {
        currentMusic = sound;
        isPaused = false;
        trackStartTime = System.currentTimeMillis();
        accumulatedPauseTime = 0;
        MusicHud.showTemporarily();
    }

    public static void onMusicStopped(class_1113 sound) {
        // Only the tracked sound clears the state. The timestamps are left as they are, because
        // getPlaybackTimeMs returns 0 when no sound is tracked.
        if (currentMusic != null && currentMusic.equals(sound)) {
            currentMusic = null;
            isPaused = false;
        }
    }

    public static void updatePauseState(boolean paused) {
        if (currentMusic == null) return;
        
        // Repeating the same value changes nothing, so a second pause does not move trackPauseTime
        // and a second resume adds no time.
        if (paused && !isPaused) {
            isPaused = true;
            trackPauseTime = System.currentTimeMillis();
        } else if (!paused && isPaused) {
            isPaused = false;
            accumulatedPauseTime += (System.currentTimeMillis() - trackPauseTime);
        }
    }

    public static void togglePlayPause() {
        class_310 client = class_310.method_1551();
        
        if (client.method_1483() != null && currentMusic != null) {
            if (isPaused) {
                client.method_1483().method_4880(); 
            } else {
                client.method_1483().method_71939(new class_3419[0]); 
            }
        }
    }

    public static void skipToNext() {
        class_310 client = class_310.method_1551();
        if (client.method_1483() != null && currentMusic != null) {
            client.method_1483().method_4870(currentMusic); 
            // Clearing the tracked sound directly makes getPlaybackTimeMs read 0 until a new sound
            // starts.
            currentMusic = null;
        }
        MusicHud.showTemporarily(); // Force show on skip
    }

    public static void skipToPrevious() {
        skipToNext(); // No track history is kept, so this behaves like skipping forward.
    }

    public static void adjustVolume(float amount) {
        class_310 client = class_310.method_1551();
        float current = client.field_1690.method_45578(class_3419.field_15253).method_41753().floatValue();
        // The value is clamped to [0, 1]: 0.95 plus 0.1 gives 1.0, and 0.05 minus 0.1 gives 0.0.
        // It is written back under class_3419.field_15253, the same value onPlay checks.
        float next = Math.max(0.0f, Math.min(1.0f, current + amount));
        client.field_1690.method_45578(class_3419.field_15253).method_41748((double) next);
    }

    public static class_1113 getCurrentMusic() { return currentMusic; }
    public static boolean isPaused() { return isPaused; }

    public static long getPlaybackTimeMs() {
        if (currentMusic == null) return 0;
        // While paused, the clock is frozen at the pause time. Example: start at 1000, pause from
        // 5000 to 8000, now 10000 gives 10000 - 1000 - 3000 = 6000 ms. During that pause it reads
        // 5000 - 1000 = 4000.
        long now = isPaused ? trackPauseTime : System.currentTimeMillis();
        return now - trackStartTime - accumulatedPauseTime;
    }
}
