/*
 * A plain mutable holder of a name, a size and a modification date. FtpBackups.list fills it, and
 * FtpBackups.download uses only its name.
 */
package ca.ralvivio.ftp;

import java.util.Date;

/**
 * A file of the FTP server of backups, as ShowFtpDirectoryWindow lists it.
 */
public class FTPFile {

	private String name;
	private long size;
	private Date modifiedDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** @return the size in bytes */
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
