// Adapter in stubs/: one file entry of a RAR archive, over junrar's FileHeader.
package lib.rar.unrar.header;

import com.github.junrar.rarfile.FileHeader;

public class RarFileHeader {
	final FileHeader header;

	public RarFileHeader(FileHeader header) {
		this.header = header;
	}

	public FileHeader getHeader() {
		return header;
	}

	public String getFileName() {
		return header.getFileName();
	}

	public long getUnpackedSize() {
		return header.getFullUnpackSize();
	}
}
