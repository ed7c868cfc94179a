package com.dorsabex.zither.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void md5GivesLowerCaseHexAndMainPrintsTwoDigests() {
		assertEquals("1f69b3d54c2f95a014ea3cc131a34d5b", Md5Utils.md5("20121221"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Md5Utils.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("1f69b3d54c2f95a014ea3cc131a34d5b\n4906fc8bbfeecb5625100a7b6edf9f7a\n", printed.toString());
	}

	@Test
	public void onlyDigitsAreNumeric() {
		assertTrue(NumericUtils.isNumeric("20121221"));
		assertTrue(NumericUtils.isNumeric(""));
		assertFalse(NumericUtils.isNumeric("12a4"));
		assertFalse(NumericUtils.isNumeric("-1"));
		assertFalse(NumericUtils.isNumeric("1.5"));
	}

	@Test
	public void copyFileMakesFoldersReplacesOnlyWhenToldAndSkipsAMissingSource() throws Exception {
		File src = folder.newFile("a.wav");
		Files.write(src.toPath(), new byte[] { 1, 2, 3 });
		File desc = new File(folder.getRoot(), "x/y/a.wav");
		FileCopyUtils.copyFile(src, desc, true);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(desc.toPath()));

		Files.write(src.toPath(), new byte[] { 9 });
		FileCopyUtils.copyFile(src, desc, true);
		assertArrayEquals(new byte[] { 9 }, Files.readAllBytes(desc.toPath()));
		Files.write(src.toPath(), new byte[] { 7 });
		FileCopyUtils.copyFile(src, desc, false);
		assertArrayEquals(new byte[] { 9 }, Files.readAllBytes(desc.toPath()));

		File none = new File(folder.getRoot(), "none/b.wav");
		FileCopyUtils.copyFile(new File(folder.getRoot(), "missing.wav"), none, true);
		assertFalse(none.exists());
	}

	@Test
	public void audioPlayerPlaysTheFileAndStopReleasesIt() throws Exception {
		String path = folder.newFile("c.wav").getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
		AudioPlayer player = new AudioPlayer(path);
		Field field = AudioPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		MediaPlayer media = (MediaPlayer) field.get(player);
		assertFalse(player.start());
		assertTrue(media.isPlaying());
		assertFalse(player.stop());
		assertNull(field.get(player));
	}
}
