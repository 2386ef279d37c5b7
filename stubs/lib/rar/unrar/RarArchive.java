// Adapter in stubs/: the RAR archive API that RarComicReader calls, handed on to junrar.
package lib.rar.unrar;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import lib.rar.unrar.exception.RarArchiveException;
import lib.rar.unrar.header.RarFileHeader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class RarArchive {
	private final Archive archive;

	public RarArchive(File file) throws RarArchiveException, IOException {
		try {
			archive = new Archive(file);
		} catch (RarException e) {
			throw new RarArchiveException(e);
		}
	}

	public boolean isEncrypted() throws RarArchiveException {
		try {
			return archive.isEncrypted();
		} catch (RarException e) {
			throw new RarArchiveException(e);
		}
	}

	/** The next file entry, or null after the last one. */
	public RarFileHeader nextFileHeader() {
		FileHeader header = archive.nextFileHeader();
		return header == null ? null : new RarFileHeader(header);
	}

	public void extractFile(RarFileHeader header, OutputStream out) throws RarArchiveException {
		try {
			archive.extractFile(header.getHeader(), out);
		} catch (RarException e) {
			throw new RarArchiveException(e);
		}
	}

	public void close() throws IOException {
		archive.close();
	}
}
