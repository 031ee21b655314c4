/*
 * Carries one file entry of an update as a mutable bean with no checks. Every field stays null, 0
 * or false until it is set, and setters overwrite without validation. fileContent, fileSize and
 * patchSize have setters only, so nothing in this class reads them back.
 */
package cn.com.xy.sms.sdk.util;

/**
 * One file of an update: where to fetch it, how to apply it (1 whole file, 2 binary patch, 3 folder
 * of patches, 9 remove) and its check sums. Kept in tb_download_files by DownloadFileDao.
 */
public class UpdateItem {
	private String fileName;
	private String dataType;
	private String filePath;
	/**
	 * Defaults to 0, which is none of the listed method codes, until the setter runs.
	 */
	private int updateMethod;
	private String patchName;
	private String patchMd5;
	private String fileMd5;
	/**
	 * Also defaults to 0, so an item whose type was never set reads as a data file.
	 */
	private int type;
	/**
	 * Starts at 0, so a new item does not read as downloaded and verified until it is set to 1.
	 */
	private int status;
	private String fileContent;
	private int fileSize;
	private int patchSize;
	private String updateVerNum;
	private boolean updated;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** The data type, which is also the folder the file goes to. */
	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/** The download url. */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getUpdateMethod() {
		return updateMethod;
	}

	public void setUpdateMethod(int updateMethod) {
		this.updateMethod = updateMethod;
	}

	public String getPatchName() {
		return patchName;
	}

	public void setPatchName(String patchName) {
		this.patchName = patchName;
	}

	public String getPatchMd5() {
		return patchMd5;
	}

	public void setPatchMd5(String patchMd5) {
		this.patchMd5 = patchMd5;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	/** 0 a data file, 1 a file of the engine package. */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** 1 once downloaded and verified. */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setFileContent(String fileContent) {
		this.fileContent = fileContent;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setPatchSize(int patchSize) {
		this.patchSize = patchSize;
	}

	public String getUpdateVerNum() {
		return updateVerNum;
	}

	public void setUpdateVerNum(String updateVerNum) {
		this.updateVerNum = updateVerNum;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}
}
