/*
 * Writes a minimal MP3 of 40 identical frames and checks that entagged's `AudioFileIO` reads a
 * bitrate of 192 from it.
 */
package com.cytaren.app.control.service;

import static org.junit.Assert.assertEquals;

import entagged.audioformats.AudioFileIO;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitrateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// What NtMediaPlayer.getBitrate reads from a downloaded song.
	@Test
	public void bitrateComesFromMp3FrameHeader() throws Exception {
		// MPEG-1 Layer III, 192 kbps, 44100 Hz, no CRC, no padding: 144 * 192000 / 44100 = 626 bytes a frame
		File mp3 = folder.newFile("song.mp3");
		FileOutputStream out = new FileOutputStream(mp3);
		// Only the four header bytes are set and the rest of each frame is zero. The 626-byte
		// length puts each next header exactly where the parser expects it, giving 40 frames of
		// 25,040 bytes in total.
		byte[] frame = new byte[626];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0xB0;
		frame[3] = (byte) 0x44;
		for (int i = 0; i < 40; i++) {
			out.write(frame);
		}
		out.close();

		// `getBitrate` reports kilobits per second, hence 192 and not 192000.
		assertEquals(192, AudioFileIO.read(mp3).getBitrate());
	}
}
