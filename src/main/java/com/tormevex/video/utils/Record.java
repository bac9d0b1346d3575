package com.tormevex.video.utils;

/**
 * 一条APK下载记录，未设置的字段为null
 */
public class Record {
	String url;
	String pkgName;
	String downsucc;
	String installsucc;
	String appactive;
	Integer notify;
	String appname;
	String owner;
	Integer dayofyear;
	String filePath;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getDownsucc() {
		return downsucc;
	}

	public void setDownsucc(String downsucc) {
		this.downsucc = downsucc;
	}

	public String getInstallsucc() {
		return installsucc;
	}

	public void setInstallsucc(String installsucc) {
		this.installsucc = installsucc;
	}

	public String getAppactive() {
		return appactive;
	}

	public void setAppactive(String appactive) {
		this.appactive = appactive;
	}

	public int getNotify() {
		return notify == null ? 0 : notify;
	}

	public void setNotify(int notify) {
		this.notify = notify;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setDayofyear(int dayofyear) {
		this.dayofyear = dayofyear;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public String toString() {
		return "Record [url=" + url + ", pkgName=" + pkgName + ", appname=" + appname + ", owner=" + owner
				+ ", dayofyear=" + dayofyear + ", notify=" + notify + ", filePath=" + filePath + ", downsucc="
				+ downsucc + ", installsucc=" + installsucc + ", appactive=" + appactive + "]";
	}
}
