/*
 * Converts one windowed block to a half spectrum and back. fft and inverseFft copy data into the
 * shared re/im work arrays, run the same radix-2 transform with opposite twiddle signs, and copy
 * the result out. The work arrays and twiddle tables are built once per size and reused, so calls
 * on one instance must not overlap.
 */
package com.dorsabex.zither.audio;

/**
 * Short-time Fourier transform helpers for the spectral-subtraction denoiser:
 * block parameters, analysis windowing and a real FFT with its inverse.
 */
public class SpectralProcessor {
	/** Block length minus one; blocks are 512 samples. */
	public final int blockSize = 511;
	/** Hop between blocks: 256 samples (512 bytes of 16-bit output), half a block. */
	public final int step = 256;
	public final double pi = Math.PI;
	/** inverseFft is unnormalised, so the spectrum is scaled by 1/N before it. */
	public final double gain = 1.0 / (blockSize + 1);

	private double[] re = new double[0];
	private double[] im = new double[0];
	private double[] cosTab = new double[0];
	private double[] sinTab = new double[0];

	/** out[i] = samples[i] * window[i] for i < n. */
	public void applyWindow(int n, short[] samples, double[] window, double[] out) {
		for (int i = 0; i < n; i++)
			out[i] = samples[i] * window[i];
	}

	/**
	 * Real FFT of size N = 1 << log2size, in place: data[0..N-1] holds the samples,
	 * afterwards data[2k], data[2k+1] hold Re and Im of bin k for k = 0..N/2.
	 */
	public void fft(int log2size, double[] data) {
		// Example: log2size 9 gives N = 512, matching blockSize + 1, so gain is 1/512. data must
		// hold at least N + 2 values, since bin N/2 is written to data[N] and data[N+1].
		int n = 1 << log2size;
		prepare(n);
		for (int i = 0; i < n; i++) {
			re[i] = data[i];
			im[i] = 0.0;
		}
		transform(n, -1);
		for (int k = 0; k <= n / 2; k++) {
			data[k + k] = re[k];
			data[k + k + 1] = im[k];
		}
	}

	/**
	 * Inverse of fft: from bins 0..N/2 (Hermitian-symmetric spectrum) back to N real
	 * samples in data[0..N-1]. Unnormalised: the result is N times the original.
	 */
	public void inverseFft(int log2size, double[] data) {
		int n = 1 << log2size;
		int nd2 = n / 2;
		prepare(n);
		for (int k = 0; k <= nd2; k++) {
			re[k] = data[k + k];
			im[k] = data[k + k + 1];
		}
		// Bins 0 and N/2 of a real signal's spectrum are real, so their imaginary parts are
		// dropped; the loop below rebuilds the upper bins as conjugates of the lower ones.
		im[0] = 0.0;
		im[nd2] = 0.0;
		for (int k = 1; k < nd2; k++) {
			re[n - k] = re[k];
			im[n - k] = -im[k];
		}
		transform(n, 1);
		for (int i = 0; i < n; i++)
			data[i] = re[i];
	}

	private void prepare(int n) {
		if (re.length == n)
			return;
		re = new double[n];
		im = new double[n];
		cosTab = new double[n / 2];
		sinTab = new double[n / 2];
		for (int i = 0; i < n / 2; i++) {
			// Entry i holds the angle 2πi/N; transform picks entry k*N/len in a stage of length
			// len.
			cosTab[i] = Math.cos(2.0 * pi * i / n);
			sinTab[i] = Math.sin(2.0 * pi * i / n);
		}
	}

	/** Iterative radix-2 complex FFT of re/im; sign -1 forward, +1 inverse. */
	private void transform(int n, int sign) {
		// Reorders the input into bit-reversed index order, e.g. with N = 8 it swaps 1 with 4 and
		// 3 with 6, so the butterflies can work in place.
		for (int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1)
				j ^= bit;
			j |= bit;
			if (i < j) {
				double t = re[i]; re[i] = re[j]; re[j] = t;
				t = im[i]; im[i] = im[j]; im[j] = t;
			}
		}
		for (int len = 2; len <= n; len <<= 1) {
			int half = len >> 1;
			int tstep = n / len;
			for (int s = 0; s < n; s += len) {
				for (int k = 0; k < half; k++) {
					double wr = cosTab[k * tstep];
					// Sign -1 gives the forward twiddle e^(-iθ), +1 the inverse e^(+iθ).
					double wi = sign * sinTab[k * tstep];
					int a = s + k;
					int b = a + half;
					double xr = re[b] * wr - im[b] * wi;
					double xi = re[b] * wi + im[b] * wr;
					re[b] = re[a] - xr;
					im[b] = im[a] - xi;
					re[a] += xr;
					im[a] += xi;
				}
			}
		}
	}
}
