/*
 * Mutable record of a download's URL, target file, ETag and byte counts, serialized with Gson.
 */
package com.zenvivel.hgame.model;

/**
 * 暂停的下载，以 JSON 存于 last_download_info
 */
public class PauseDownloadInfo
{
	public String baseUrl;

	public String baseFilePath;

	public String baseFileName;

	public String headerETag;

	public long currentBytes;

	public long totalBytes;
}
