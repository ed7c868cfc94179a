/*
 * Decodes a GIF stream in one pass. readContents reads the screen descriptor and global palette,
 * then loops over blocks, taking Graphic Control values from extensions and handing each image to
 * readImage. readImage expands pixels with decodeLzw, paints them onto the shared canvas,
 * snapshots the canvas as a frame, then applies the frame's disposal so the canvas is ready for
 * the next image.
 */
package com.dorsabex.zither.gif;

import android.graphics.Bitmap;

import com.dorsabex.zither.gif.model.GifFrame;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF87a/89a stream into fully composed frames. Each frame's bitmap is the whole logical
 * screen after that frame is drawn, so frames can be shown one after another as they are.
 */
public class GifDecoder {
	/**
	 * LZW codes are at most 12 bits, so the string table never holds more than 4096 entries.
	 */
	private static final int MAX_CODES = 4096;
	// Interlaced images store rows in four passes: every 8th row from 0, every 8th from 4,
	// every 4th from 2, then every 2nd from 1.
	private static final int[] PASS_START = {0, 4, 2, 1};
	private static final int[] PASS_STEP = {8, 8, 4, 2};

	private final DataInputStream in;
	private final List<GifFrame> frames = new ArrayList<GifFrame>();
	private int width;
	private int height;
	private int[] canvas;
	/**
	 * Null when the stream has no global colour table.
	 */
	private int[] globalColors;

	// Graphic Control Extension values; they apply to the next image only.
	private int delay;
	private int disposal;
	private int transparentIndex = -1;

	private GifDecoder(InputStream in) {
		this.in = new DataInputStream(new BufferedInputStream(in));
	}

	/**
	 * Reads the whole stream and closes it. A stream that is not a GIF, or that ends early, gives
	 * the frames decoded up to that point (an empty array if none).
	 */
	public static GifFrame[] decode(InputStream in) {
		GifDecoder decoder = new GifDecoder(in);
		try {
			// A read past the end throws EOFException from readFully, which stops decoding here
			// and keeps the frames already added.
			decoder.readContents();
		} catch (IOException e) {
			// Not a GIF or cut short: keep what was decoded.
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// Nothing more to do.
			}
		}
		return decoder.frames.toArray(new GifFrame[0]);
	}

	private void readContents() throws IOException {
		byte[] header = readBytes(6);
		if (header[0] != 'G' || header[1] != 'I' || header[2] != 'F') {
			return;
		}
		width = readShort();
		height = readShort();
		int packed = read();
		// Background colour index and pixel aspect ratio are unused: disposed areas become transparent.
		readBytes(2);
		if (width == 0 || height == 0) {
			return;
		}
		canvas = new int[width * height];
		if ((packed & 0x80) != 0) {
			// Table size is 2 << (packed & 7): 0 gives 2 colours, 7 gives 256.
			globalColors = readColorTable(2 << (packed & 7));
		}

		while (true) {
			int block = read();
			if (block == 0x2C) {
				readImage();
			} else if (block == 0x21) {
				int label = read();
				byte[] data = readSubBlocks();
				if (label == 0xF9 && data.length >= 4) {
					disposal = (data[0] >> 2) & 7;
					// GIF delays are in hundredths of a second, so a stored 5 becomes 50 ms.
					delay = ((data[1] & 0xff) | (data[2] & 0xff) << 8) * 10;
					// Bit 0 of the packed byte says whether a transparent index is given; -1 means
					// every index is drawn.
					transparentIndex = (data[0] & 1) != 0 ? data[3] & 0xff : -1;
				}
				// Application, comment and plain text extensions are skipped.
			} else {
				return; // 0x3B trailer, or something that is not GIF data
			}
		}
	}

	private void readImage() throws IOException {
		int left = readShort(), top = readShort(), w = readShort(), h = readShort();
		int packed = read();
		int[] colors = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalColors;
		if (colors == null) {
			// Without any colour table every index 0..255 still has an entry, all 0.
			colors = new int[256];
		}
		boolean interlaced = (packed & 0x40) != 0;
		int minCodeSize = read();
		byte[] pixels = decodeLzw(minCodeSize, readSubBlocks(), w * h);

		// Disposal 3 restores the screen as it was before this image, so it is copied before
		// drawing.
		int[] saved = disposal == 3 ? canvas.clone() : null;
		int pass = 0, row = 0;
		for (int i = 0; i < h; i++) {
			int y = i;
			if (interlaced) {
				// Trace for h = 8: source rows land on 0, then pass 1 gives 4, pass 2 gives 2 and
				// 6, pass 3 gives 1, 3, 5 and 7.
				y = row;
				row += PASS_STEP[pass];
				while (row >= h && pass < 3) {
					pass++;
					row = PASS_START[pass];
				}
			}
			int cy = top + y;
			if (cy >= height) {
				continue;
			}
			for (int x = 0; x < w && left + x < width; x++) {
				int index = pixels[i * w + x] & 0xff;
				// Transparent pixels leave the canvas as it was, so the previous frame shows
				// through.
				if (index != transparentIndex) {
					canvas[cy * width + left + x] = colors[index];
				}
			}
		}

		Bitmap image = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
		frames.add(new GifFrame(image, delay));

		// Dispose now, so the canvas is ready for the next frame.
		if (disposal == 2) {
			for (int y = top; y < top + h && y < height; y++) {
				for (int x = left; x < left + w && x < width; x++) {
					// Disposal 2 clears only this image's rectangle, to fully transparent 0.
					canvas[y * width + x] = 0;
				}
			}
		} else if (disposal == 3) {
			canvas = saved;
		}
		// Graphic Control values are cleared, so they apply only to the image they preceded.
		delay = 0;
		disposal = 0;
		transparentIndex = -1;
	}

	/**
	 * Expands LZW data into colour indexes. Missing or bad data leaves the rest of the pixels at
	 * index 0.
	 */
	private static byte[] decodeLzw(int minCodeSize, byte[] data, int pixelCount) {
		byte[] out = new byte[pixelCount];
		if (minCodeSize < 1 || minCodeSize > 11) {
			return out;
		}
		int clear = 1 << minCodeSize, end = clear + 1;
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}

		int codeSize = minCodeSize + 1, next = clear + 2, old = -1, first = 0;
		int bits = 0, buffer = 0, pos = 0, n = 0;
		while (n < pixelCount) {
			while (bits < codeSize) {
				if (pos >= data.length) {
					return out;
				}
				// Codes are packed least significant bit first: each new byte goes above the bits
				// still in the buffer.
				buffer |= (data[pos++] & 0xff) << bits;
				bits += 8;
			}
			int code = buffer & ((1 << codeSize) - 1);
			buffer >>>= codeSize;
			bits -= codeSize;

			// A clear code resets the width and forgets the added entries; the next code must be a
			// root.
			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			if (old == -1) {
				// Right after a clear only a root code is valid; anything above ends decoding,
				// leaving the rest at index 0.
				if (code > clear) {
					break;
				}
				out[n++] = suffix[code];
				old = first = code;
				continue;
			}

			int current = code, top = 0;
			// code == next is the entry the encoder was just creating; anything larger cannot be
			// valid.
			if (code >= next) {
				if (code > next) {
					break;
				}
				// The code being defined right now: the previous string plus its own first byte.
				stack[top++] = (byte) first;
				code = old;
			}
			// Walks the prefix chain from the string's last byte back to its root, stacking
			// suffixes in reverse; popping below emits them in order.
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;

			// Once all 4096 entries exist no more are added, and the width stays 12 until a clear
			// code.
			if (next < MAX_CODES) {
				prefix[next] = (short) old;
				suffix[next] = (byte) first;
				next++;
				// Example with minCodeSize 2: clear is 4, end 5, the first new entry 6 and codes 3
				// bits wide; when next reaches 8, codes widen to 4 bits.
				if (next == 1 << codeSize && codeSize < 12) {
					codeSize++;
				}
			}
			old = current;
			while (top > 0 && n < pixelCount) {
				out[n++] = stack[--top];
			}
		}
		return out;
	}

	private int[] readColorTable(int size) throws IOException {
		byte[] rgb = readBytes(size * 3);
		int[] colors = new int[256];
		for (int i = 0; i < size; i++) {
			colors[i] = 0xff000000 | (rgb[i * 3] & 0xff) << 16 | (rgb[i * 3 + 1] & 0xff) << 8
					| (rgb[i * 3 + 2] & 0xff);
		}
		return colors;
	}

	/** Reads a chain of data sub-blocks up to the zero-length terminator and joins them. */
	private byte[] readSubBlocks() throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int size;
		while ((size = read()) > 0) {
			data.write(readBytes(size));
		}
		return data.toByteArray();
	}

	private byte[] readBytes(int count) throws IOException {
		byte[] bytes = new byte[count];
		in.readFully(bytes);
		return bytes;
	}

	private int readShort() throws IOException {
		return read() | read() << 8;
	}

	private int read() throws IOException {
		return in.readUnsignedByte();
	}
}
