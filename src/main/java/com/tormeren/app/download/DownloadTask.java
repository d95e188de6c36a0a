package com.tormeren.app.download;

/**
 * Stored record of one download, keyed by url (the Downloader's key). endPosition is the last byte
 * index of the remote file (0 while unknown) and downloadedBytes counts the bytes already written
 * after baseOffset into saveDir/tempapk/NAME.
 */
public class DownloadTask {
	/**
	 * Every field is final: a changed download needs a new record.
	 */
	private final int progressUnit;
	private final int baseOffset;
	/**
	 * This is the last byte index, so the file size is endPosition + 1. A 1000-byte file gives
	 * 999, and 0 means the size is not known yet.
	 */
	private final int endPosition;
	/**
	 * Counted from baseOffset: with baseOffset 0 and 4096 bytes written, the next byte to write is
	 * at 4096.
	 */
	private final int downloadedBytes;
	private final String remoteUrl;
	private final String url;
	private final String saveDir;

	public DownloadTask(int progressUnit, int baseOffset, int endPosition, int downloadedBytes, String remoteUrl, String url, String saveDir) {
		this.progressUnit = progressUnit;
		this.baseOffset = baseOffset;
		this.endPosition = endPosition;
		this.downloadedBytes = downloadedBytes;
		this.remoteUrl = remoteUrl;
		this.url = url;
		this.saveDir = saveDir;
	}

	public int getProgressUnit() {
		return progressUnit;
	}

	public int getBaseOffset() {
		return baseOffset;
	}

	public int getEndPosition() {
		return endPosition;
	}

	public int getDownloadedBytes() {
		return downloadedBytes;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getSaveDir() {
		return saveDir;
	}
}
