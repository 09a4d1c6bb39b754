// Stand-in for the entagged audio library's read error (entagged.audioformats.exceptions.CannotReadException).
package entagged.audioformats.exceptions;

public class CannotReadException extends Exception {
	private static final long serialVersionUID = 1L;

	public CannotReadException(String message, Throwable cause) {
		super(message, cause);
	}
}
