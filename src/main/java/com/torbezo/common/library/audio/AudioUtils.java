/*
 * Plays a loaded SoundPool sound once, scaled to the current music-stream volume.
 */
package com.torbezo.common.library.audio;

import android.media.AudioManager;
import android.media.SoundPool;

public class AudioUtils {
	
	public static void playSound(int soundsId, AudioManager mSoundManager, SoundPool mSoundPool) {
		
		float streamVolumeCurrent = mSoundManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mSoundManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Turns the stream level into SoundPool's 0 to 1 range, e.g. level 5 of 15 plays at about
		// 0.33.
		streamVolumeCurrent = streamVolumeCurrent / streamVolumeMax;
		
		mSoundPool.play(soundsId,
				streamVolumeCurrent,	// Left volume 
				streamVolumeCurrent,	// Right volume
				10,	// Priority
				0,	// Loop count, 0 for no loop
				1f);

	}
}
