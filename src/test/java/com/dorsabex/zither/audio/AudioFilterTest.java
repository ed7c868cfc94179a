package com.dorsabex.zither.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Random;

public class AudioFilterTest {
	private static short[] block(double rms) {
		Random random = new Random(5);
		short[] samples = new short[256];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) (random.nextGaussian() * rms);
		}
		return samples;
	}

	/** RMS of a quiet block after the filter has seen a few of them. */
	private static double quietAfter(int level) {
		AudioFilter filter = new AudioFilter();
		filter.setLevel(level);
		short[] samples = null;
		for (int i = 0; i < 4; i++) {
			samples = block(60);
			filter.filter(samples);
		}
		double sum = 0;
		for (short s : samples) {
			sum += s * s;
		}
		return Math.sqrt(sum / samples.length);
	}

	@Test
	public void quietBlocksAreCutMoreAtHigherLevelsAndLoudOnesPass() {
		assertTrue(quietAfter(0) > 55);
		assertTrue(quietAfter(5) < quietAfter(2));
		assertTrue(quietAfter(10) < quietAfter(5));

		AudioFilter filter = new AudioFilter();
		filter.setLevel(10);
		short[] loud = block(3000);
		short[] filtered = loud.clone();
		filter.filter(filtered);
		assertArrayEquals(loud, filtered);
	}
}
