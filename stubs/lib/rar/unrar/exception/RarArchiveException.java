// Adapter in stubs/: the RAR exception type that the readers catch, over junrar's RarException.
package lib.rar.unrar.exception;

public class RarArchiveException extends Exception {
	public RarArchiveException(Throwable cause) {
		super(cause);
	}
}
