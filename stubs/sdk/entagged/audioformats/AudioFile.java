// Stand-in for the entagged audio library's audio file (entagged.audioformats.AudioFile): the header
// values that AudioFileIO read.
package entagged.audioformats;

public class AudioFile {
	private int bitrate;

	AudioFile(int bitrate) {
		this.bitrate = bitrate;
	}

	// 比特率(kbps)
	public int getBitrate() {
		return bitrate;
	}
}
