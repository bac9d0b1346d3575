package com.tormevex.video.downloader;

public enum Priority {
	HIGH
}
