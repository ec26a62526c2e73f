package com.zalnemex;

final public class DexDownloadItem {
	
	/**
	 * örnek -> uygulama_pkgname_signature_69_1364409.jar
	 */
	
	private String url;
	private String savePath;
	String appName;
	String packageName;
	String signature;
	String fileName;
	int    versionCode;
	int    fileSize;
	String errorMessage;
	
	/*
	 * url : indirme URL
	 * savePath : dosyanın kaydedileceği tam yol
	 *
	 */
	
	public DexDownloadItem(String url, String savePath) {
		this.url = url;
		this.savePath = savePath;
		
		try {
			final String[] parts = url.split("/");
			if (parts.length <= 1) {
				return;
			}
			
			fileName = parts[parts.length - 1];
			final String[] nameParts = fileName.split("_");
			appName = nameParts[0];
			signature = nameParts[2];
			packageName = nameParts[1];
			versionCode = Integer.parseInt(nameParts[3]);
			final String[] sizeParts = nameParts[4].split("\\.");
			fileSize = Integer.parseInt(sizeParts[0]);
		} catch (Throwable e) {
			ExceptionLogger.log(e, "DexDownloadItem", "DexDownloadItem");
		}
		
	}
	
	final String getUrl() {
		return this.url;
	}

	final String getSavePath() {
		return this.savePath;
	}
}
