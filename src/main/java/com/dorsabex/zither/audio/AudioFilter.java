/*
 * Gates one block per call; the gain reached at the end of a block is kept for the next call, so
 * one stream's blocks must pass through the same instance in order.
 */
package com.dorsabex.zither.audio;

/**
 * Block-wise noise gate (downward expander) for 16-bit samples. Blocks whose RMS
 * is below a threshold that grows with the level are attenuated by the gain
 * rms / threshold (1:2 downward expansion, ramped over the block to avoid
 * clicks); louder blocks pass unchanged. Level 0 leaves the signal untouched.
 */
public class AudioFilter {
	/** Threshold RMS per level step (level 10: 300, about -41 dBFS). */
	private static final double THRESHOLD_PER_LEVEL = 30.0;

	private int level = 0;
	private double lastGain = 1.0;

	public void setLevel(int level) {
		this.level = Math.max(0, level);
	}

	/** Denoises the block in place. */
	public void filter(short[] samples) {
		int n = samples.length;
		if (level == 0 || n == 0)
			return;
		double sum = 0.0;
		for (int i = 0; i < n; i++)
			sum += (double) samples[i] * samples[i];
		double rms = Math.sqrt(sum / n);
		double threshold = THRESHOLD_PER_LEVEL * level;
		// Example: level 10 gives threshold 300; a block with RMS 150 gets g = 0.5, and from
		// lastGain 1.0 the ramp is 1 - 0.5(i+1)/n, reaching exactly 0.5 on the last sample.
		double g = rms >= threshold ? 1.0 : rms / threshold;
		if (g == 1.0 && lastGain == 1.0)
			return;
		for (int i = 0; i < n; i++) {
			double gi = lastGain + (g - lastGain) * (i + 1) / n;
			// Gains stay within 0..1, so the product never exceeds the original sample and fits a
			// short.
			samples[i] = (short) Math.round(samples[i] * gi);
		}
		lastGain = g;
	}
}
