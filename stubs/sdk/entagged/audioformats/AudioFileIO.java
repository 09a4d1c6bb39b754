// Stand-in for the entagged audio library's reader (entagged.audioformats.AudioFileIO): it hands on to
// jaudiotagger, which reads the audio header of the file.
package entagged.audioformats;

import entagged.audioformats.exceptions.CannotReadException;

import org.jaudiotagger.audio.AudioHeader;

import java.io.File;

public class AudioFileIO {
	// The format follows the file's extension, as in jaudiotagger.
	public static AudioFile read(File f) throws CannotReadException {
		try {
			AudioHeader header = org.jaudiotagger.audio.AudioFileIO.read(f).getAudioHeader();
			return new AudioFile((int) header.getBitRateAsNumber());
		} catch (Exception e) {
			throw new CannotReadException("cannot read " + f, e);
		}
	}
}
