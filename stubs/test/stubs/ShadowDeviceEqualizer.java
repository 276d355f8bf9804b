// Stand-in for the device's equalizer (Robolectric's own reports a 0..0 band range and no
// presets): five bands in -1500..1500 millibels and three named presets with their levels.
package stubs;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowAudioEffect {
	static final String[] NAMES = { "Normal", "Rock", "Jazz" };
	static final short[][] PRESETS = { { 300, 0, 0, 0, 300 }, { 500, 300, -100, 300, 500 }, { 400, 200, -200, 200, 500 } };
	short[] levels = new short[5];

	/**
	 * This empty constructor checks no audio session, whereas Android's Equalizer constructor
	 * throws when the effect cannot be created.
	 */
	@Implementation
	protected void __constructor__(int priority, int audioSession) {
	}

	@Implementation
	protected short getNumberOfBands() {
		return 5;
	}

	@Implementation
	protected short[] getBandLevelRange() {
		return new short[] { -1500, 1500 };
	}

	@Implementation
	protected void setBandLevel(short band, short level) {
		levels[band] = level;
	}

	@Implementation
	protected short getBandLevel(short band) {
		return levels[band];
	}

	@Implementation
	protected short getNumberOfPresets() {
		return (short) NAMES.length;
	}

	@Implementation
	protected String getPresetName(short preset) {
		return NAMES[preset];
	}

	@Implementation
	protected void usePreset(short preset) {
		levels = PRESETS[preset].clone();
	}
}
