package com.dorsabex.zither.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dorsabex.zither.gif.model.GifFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {
	private static final byte[] GIF1 = read("src/main/res/raw/gif1.gif");

	private static byte[] read(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void framesAreWholeCanvasesWithTheirDelays() {
		GifFrame[] frames = GifDecoder.decode(new ByteArrayInputStream(GIF1));
		assertEquals(3, frames.length);
		for (GifFrame frame : frames) {
			assertEquals(500, frame.delay);
			assertEquals(120, frame.image.getWidth());
			assertEquals(120, frame.image.getHeight());
		}
		assertNotEquals(frames[0].image.getPixel(60, 60), frames[1].image.getPixel(60, 60));
		assertEquals(frames[0].image.getPixel(2, 2), frames[1].image.getPixel(2, 2));
	}

	@Test
	public void aCutStreamGivesTheFramesBeforeTheCutAndOtherDataNone() {
		GifFrame[] whole = GifDecoder.decode(new ByteArrayInputStream(GIF1));
		GifFrame[] cut = GifDecoder.decode(new ByteArrayInputStream(Arrays.copyOf(GIF1, GIF1.length * 2 / 3)));
		assertEquals(whole.length - 1, cut.length);
		assertEquals(whole[0].image.getPixel(60, 60), cut[0].image.getPixel(60, 60));
		assertEquals(0, GifDecoder.decode(new ByteArrayInputStream("not a gif".getBytes())).length);
	}
}
