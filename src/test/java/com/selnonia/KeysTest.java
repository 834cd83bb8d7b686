/*
 * Starts the game once with volumeIncrement 0.6, joins a world and binds the five music keys to
 * the codes the key commands press. Results are read from three places: host output such as
 * "sounds paused" or "sound stopped", from MusicManager's tracked sound and clock, and from the
 * game's music volume option. A test that turns controls off turns them back on at its end,
 * because all tests share one game.
 */
package com.selnonia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnonia.config.ConfigManager;
import com.selnonia.controls.MusicKeybindings;
import com.selnonia.music.MusicManager;

import net.minecraft.class_1111;
import net.minecraft.class_1113;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3419;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The music keys with Use Spotify off, and the tracking of the game's music through the sound
 * system's hand-off to SoundSystemMixin.
 */
class KeysTest {
	@BeforeAll
	static void startInWorldWithKeysBound() throws Exception {
		Game.start("{\"uiPickerDone\":true,\"useSpotify\":false,\"showMinecraftMusicOnHud\":true,\"volumeIncrement\":0.6}");
		Game.run("join");
		MusicKeybindings.playPauseKey.code = 80;
		MusicKeybindings.nextTrackKey.code = 78;
		MusicKeybindings.prevTrackKey.code = 66;
		MusicKeybindings.volumeUpKey.code = 85;
		MusicKeybindings.volumeDownKey.code = 68;
	}

	@Test
	void playPausePausesAndResumesTheGameMusicAndItsClock() throws Exception {
		Game.run("music minecraft:music.game minecraft:music/game/calm1");
		String paused = Game.run("key 80", "frame");
		assertTrue(paused.contains("sounds paused") && paused.contains("\"❚❚\""), paused);
		// While paused, the playback time must not move across 300 ms.
		long frozen = MusicManager.getPlaybackTimeMs();
		Thread.sleep(300);
		assertEquals(frozen, MusicManager.getPlaybackTimeMs());
		String resumed = Game.run("key 80", "frame");
		assertTrue(resumed.contains("sounds resumed") && resumed.contains("\"▶\""), resumed);

		// The game's pause menu pauses all sounds but music, which plays on with its clock.
		class_310.method_1551().method_1483().method_71939(class_3419.field_15253);
		assertTrue(Game.run("frame").contains("\"▶\""));
		long playing = MusicManager.getPlaybackTimeMs();
		Thread.sleep(300);
		// Because music keeps playing, its clock must have moved at least the 300 ms slept.
		assertTrue(MusicManager.getPlaybackTimeMs() >= playing + 300);
	}

	@Test
	void nextAndPreviousStopTheGameMusic() throws Exception {
		for (String key : new String[] { "key 78", "key 66" }) {
			Game.run("music minecraft:music.game minecraft:music/game/calm1");
			// Both next and previous can only stop the game's music, and each must also clear the
			// tracked sound.
			assertTrue(Game.run(key).contains("sound stopped: minecraft:music.game"), key);
			assertNull(MusicManager.getCurrentMusic());
		}
	}

	@Test
	void volumeKeysMoveTheMusicVolumeWithin0To1() throws Exception {
		var volume = class_310.method_1551().field_1690.method_45578(class_3419.field_15253);
		// With a step of 0.6, one down press takes 1.0 to 0.4. The next would give -0.2 and is
		// held at 0.0. Two up presses give 0.6 and then 1.2, which is held at 1.0.
		Game.run("key 68");
		assertEquals(0.4, volume.method_41753(), 1e-6);
		Game.run("key 68");
		assertEquals(0.0, volume.method_41753(), 1e-6);
		Game.run("key 85", "key 85");
		assertEquals(1.0, volume.method_41753(), 1e-6);
	}

	@Test
	void withControlsOffNoKeyDoesAnything() throws Exception {
		ConfigManager.getConfig().enableControls = false;
		Game.run("music minecraft:music.game minecraft:music/game/calm1");
		// With controls off, even H (72) and O (79) print nothing, so the HUD stays enabled.
		String out = Game.run("key 80", "key 78", "key 68", "key 72", "key 79");
		assertEquals("", out);
		assertTrue(ConfigManager.getConfig().enableHud);
		// Turned back on in the settings screen, whose opening drops the presses made meanwhile.
		Game.run("modmenu", "key 256");
		ConfigManager.getConfig().enableControls = true;
	}

	@Test
	void onlyTheTrackedMusicOrRecordSoundClearsTheTrackedState() throws Exception {
		var sounds = class_310.method_1551().method_1483();
		// A disc sound in the records category is tracked just like music.
		class_1113 record = new class_1113(class_3419.field_15247, class_2960.method_60655("minecraft", "music_disc.cat"),
				new class_1111(class_2960.method_60655("minecraft", "records/cat")));
		sounds.method_4873(record);
		assertSame(record, MusicManager.getCurrentMusic());
		// This is a new instance in the music category with the same id and location, so its stop
		// leaves the tracked record in place; only stopall clears it.
		sounds.method_4870(new class_1113(class_3419.field_15253, record.method_4775(), record.method_4776()));
		assertSame(record, MusicManager.getCurrentMusic(), "another sound's stop leaves it");
		Game.run("stopall");
		assertNull(MusicManager.getCurrentMusic());
	}
}
