/*
 * Downloads one remote file over HTTP into a temporary file, with resume support, and reports each
 * stage to a Handler. startDownload drives the run: it sends a 40000 start message and loads the
 * stored task record from downloadStore.checker, or creates one through prepareFile. If no end
 * position is known yet, it learns the length with a HEAD request; it then issues a ranged GET and
 * writes from the resume offset. The copy loop polls the volatile state field that pause, cancel
 * and resume change, and the result codes and a closing 50000 message go to the handler.
 */
package com.tormeren.app.download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.app.runtime.RuntimeState;
import com.tormeren.app.manager.AppManager;
import com.tormeren.app.manager.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class Downloader {
	public String url = "";
	public String remoteUrl = "";
	public String tempFilePath = "";
	public String saveDir = "";
	public Handler handler = null;
	public int contentLength = 0;

	public AppManager downloadStore = null;
	public DownloadTask taskInfo = null;
	/**
	 * Volatile because the copy loop reads it on every pass while pause() or cancel() may write
	 * it, and the loop must see that write to stop.
	 */
	public volatile DownloadState state = DownloadState.DOWNLOAD;

	public int downloadedBytes = 0;
	public int progressUnit = 0;

	/**
	 * baseOffset plus downloadedBytes is the absolute byte position where writing and the Range
	 * request resume.
	 */
	public int baseOffset = 0;
	/**
	 * Inclusive index of the last byte, so contentLength is endPosition + 1; 0 means the length is
	 * still unknown and triggers the HEAD request.
	 */
	public int endPosition = 0;

	public Downloader(String url, AppManager downloadStore, Handler handler) {
		this.url = url;
		this.handler = handler;
		this.downloadStore = downloadStore;
	}

	public void startDownload() {
		Message msg;
		int errorCode = 0;
		RandomAccessFile outputStream = null;
		InputStream inputStream = null;
		HttpURLConnection httpConn = null;
		byte[] buf = new byte[4096];
		int byteRead = 0;

		// 通知开始下载
		msg = new Message();
		msg.what = 40000;
		msg.obj = url;
		handler.sendMessage(msg);
		taskInfo = downloadStore.checker.getTask(url);
		if (null == taskInfo) {
			// Passes the current remoteUrl field; when it is empty, prepareFile keeps the existing
			// remoteUrl and tempFilePath unchanged.
			prepareFile(remoteUrl);
			// prepareFile has reported its error and cancelled the download.
			if (state == DownloadState.CANCEL)
				return;
		} else {
			downloadedBytes = taskInfo.getDownloadedBytes();
			baseOffset = taskInfo.getBaseOffset();
			saveDir = taskInfo.getSaveDir();
			endPosition = taskInfo.getEndPosition();
			remoteUrl = taskInfo.getRemoteUrl();
			tempFilePath = saveDir + "/" + "tempapk" + "/" + FileUtils.getFileName(remoteUrl);
			contentLength = endPosition + 1;
		}

		// 尚无结束点时先通过HEAD请求获取文件长度
		if (endPosition == 0) {
			try {
				URL url1 = new URL(remoteUrl);
				httpConn = (HttpURLConnection) url1.openConnection();
				httpConn.setConnectTimeout(5000);
				httpConn.setRequestMethod("HEAD");
				// If the header is absent, parseInt gets null and throws NumberFormatException,
				// which the generic catch turns into code 400; timeouts give 300 and other I/O
				// failures give 100.
				contentLength = Integer.parseInt(httpConn.getHeaderField("Content-Length"));
				// For example, a Content-Length of 1000 gives endPosition 999.
				endPosition = contentLength - 1;
			} catch (SocketTimeoutException ste) {
				errorCode = 300;
				ste.printStackTrace();
			} catch (IOException ioe) {
				errorCode = 100;
				ioe.printStackTrace();
			} catch (Exception e) {
				errorCode = 400;
				e.printStackTrace();
			} finally {
				if (httpConn != null) {
					try {
						httpConn.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (errorCode != 0) {
				msg = Message.obtain();
				msg.what = errorCode;
				msg.obj = url;
				handler.sendMessage(msg);
				return;
			}
			// Persisting the end point lets a resumed run skip the HEAD request, because the else
			// branch above reloads it.
			saveEndPosition();
		}

		try {
			URL url1 = new URL(remoteUrl);
			if (RuntimeState.debug)
				Log.e("Donwloader", this.remoteUrl);
			httpConn = (HttpURLConnection) url1.openConnection();
			httpConn.setConnectTimeout(30000);
			httpConn.setRequestMethod("GET");
			// For example, baseOffset 0, downloadedBytes 4096 and endPosition 999999 give
			// "bytes=4096-999999".
			httpConn.setRequestProperty("Range", "bytes=" + (baseOffset + downloadedBytes) + "-" + endPosition);
			if (RuntimeState.debug)
				Log.e("Donwloader", "StartSize = " + String.valueOf((baseOffset + downloadedBytes)));
			if (RuntimeState.debug)
				Log.e("Donwloader", this.tempFilePath);
			outputStream = new RandomAccessFile(tempFilePath, "rw");
			// Seeks to the same offset the Range header asks for, so each received byte lands at
			// its own position in the file.
			outputStream.seek(baseOffset + downloadedBytes);
			inputStream = httpConn.getInputStream();
			// t1 starts at 0, so the first written chunk always triggers a progress report.
			long t1 = 0;
			long t2 = 0;

			// Loop exit codes: 1 pause, 2 cancel, 3 end of stream, 100 read error, 200 write
			// error, 400 other error.
			while (state != DownloadState.PAUSE) {
				if (state == DownloadState.CANCEL) {
					errorCode = 2;
					if (RuntimeState.debug)
						Log.e("Donwloader", "Cancel");
					break;
				}
				try {
					byteRead = inputStream.read(buf);
				} catch (IOException e) {
					errorCode = 100;
					if (RuntimeState.debug)
						Log.e("Donwloader", "Network Error!");
					e.printStackTrace();
					break;
				}

				// read returns -1 at end of stream; that is treated as a finished download.
				if (byteRead <= 0) {
					errorCode = 3;
					if (RuntimeState.debug)
						Log.e("Donwloader", "finish");
					break;
				}

				try {
					outputStream.write(buf, 0, byteRead);
					downloadedBytes = downloadedBytes + byteRead;
					t2 = System.currentTimeMillis();
					// 每隔3秒通知一次进度
					if ((t2 - t1) >= 3000L) {
						notifyProgress(progressUnit, downloadedBytes, url);
						t1 = t2;
					}
				} catch (IOException ioe) {
					errorCode = 200;
					ioe.printStackTrace();
					break;
				} catch (Exception e) {
					errorCode = 400;
					e.printStackTrace();
					break;
				}
			}
			// 循环因暂停而结束
			if (errorCode == 0 && state == DownloadState.PAUSE) {
				errorCode = 1;
				notifyProgress(progressUnit, downloadedBytes, url);
				if (RuntimeState.debug)
					Log.e("Donwloader", "Pause");
			}
			// Errors of 100 or more leave the state at PAUSE; the task record is removed only on
			// code 3, so the download can be restarted later.
			if (errorCode >= 100) {
				state = DownloadState.PAUSE;
			}
		} catch (SocketTimeoutException ste) {
			errorCode = 300;
			ste.printStackTrace();
			state = DownloadState.PAUSE;
		} catch (IOException ioe) {
			errorCode = 200;
			ioe.printStackTrace();
			state = DownloadState.PAUSE;
		} catch (Exception e) {
			errorCode = 400;
			e.printStackTrace();
			state = DownloadState.PAUSE;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (httpConn != null) {
				try {
					httpConn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Message msgBack;
		// Only completion (code 3) is handled: the state becomes OVER, the task record is removed
		// and a what=1 message reports success.
		switch (errorCode) {
		case 3:
			state = DownloadState.OVER;
			removeTask(url);
			msgBack = Message.obtain();
			msgBack.what = 1;
			msgBack.obj = url;
			handler.sendMessage(msgBack);
			break;
		}

		// Codes 1 to 3 are not forwarded here; codes of 100 or more, other than 500, go to the
		// handler as their own message.
		if (errorCode >= 100 && (errorCode != 500)) {
			msgBack = Message.obtain();
			msgBack.what = errorCode;
			msgBack.obj = url;
			handler.sendMessage(msgBack);
		}

		// 通知下载结束
		Message stop = new Message();
		stop.what = 50000;
		stop.obj = url;
		handler.sendMessage(stop);
	}

	/**
	 * 通知下载进度
	 * 
	 * @param downloadedBytes
	 *            已下载的字节数
	 * @param url
	 *            网址
	 */
	public void notifyProgress(int progressUnit, int downloadedBytes, String url) {
		// Progress goes to the checker rather than straight to the handler.
		downloadStore.checker.onProgress(progressUnit, downloadedBytes, url);
	}

	/**
	 * 保存下载信息
	 * 
	 * @param downloadTask
	 *            下载信息
	 */
	public void saveTask(DownloadTask downloadTask) {
		downloadStore.checker.addTask(downloadTask);
	}

	/**
	 * 如果已有文件则续传 没有则新建
	 * 
	 * @param remoteUrl
	 *            下载地址
	 */
	public void prepareFile(String remoteUrl) {
		int errorCode = 0;
		// A new task always starts from an empty temp file: any existing file is deleted and
		// recreated.
		if (this.isNewTask(url)) {
			File file = null;
			if (!remoteUrl.equals("")) {
				this.remoteUrl = remoteUrl;
				this.tempFilePath = saveDir + "/" + "tempapk" + "/" + FileUtils.getFileName(this.remoteUrl);
			}
			file = new File(tempFilePath);
			try {
				if (!file.exists()) {
					file.createNewFile();
				} else {
					file.delete();
					file.createNewFile();
				}
			} catch (IOException ioe) {
				state = DownloadState.CANCEL;
				errorCode = 200;
				ioe.printStackTrace();
				// An access-denied failure (EACCES in the message) is reported as 600 instead of
				// 200.
				if (ioe.getMessage().toLowerCase().contains("eacces")) {
					errorCode = 600;
				}
			} catch (Exception e) {
				state = DownloadState.CANCEL;
				errorCode = 400;
				e.printStackTrace();
			}
			if (errorCode != 0) {
				Message msg = Message.obtain();
				msg.what = errorCode;
				msg.obj = url;
				handler.sendMessage(msg);
				// CANCEL makes startDownload return before any network request.
				state = DownloadState.CANCEL;
			} else {
				taskInfo = new DownloadTask(progressUnit, baseOffset, 0, 0, this.remoteUrl, url, saveDir);
				saveTask(taskInfo);
			}
		} else {
			// Existing task: loads the same fields that startDownload's else branch loads,
			// rebuilding tempFilePath from saveDir and remoteUrl.
			taskInfo = downloadStore.checker.getTask(this.url);
			downloadedBytes = taskInfo.getDownloadedBytes();
			baseOffset = taskInfo.getBaseOffset();
			saveDir = taskInfo.getSaveDir();
			endPosition = taskInfo.getEndPosition();
			contentLength = endPosition + 1;
			this.remoteUrl = taskInfo.getRemoteUrl();
			tempFilePath = saveDir + "/" + "tempapk" + "/" + FileUtils.getFileName(this.remoteUrl);
		}
	}

	/**
	 * 保存结束点值
	 */
	public void saveEndPosition() {
		downloadStore.checker.saveEndPosition(endPosition, url);
	}

	/**
	 * 查询下载项
	 * 
	 * @param url
	 *            网址
	 * @return 为true时新建下载文件及下载项
	 */
	public boolean isNewTask(String url) {
		return downloadStore.checker.isNewTask(url);
	}

	/**
	 * 删除已下载数据并删除下载项
	 */
	public void deleteDownload() {
		// Relies on tempFilePath having been set by startDownload or prepareFile.
		FileUtils.deleteFile(tempFilePath);
		removeTask(url);
	}

	/**
	 * 删除下载项
	 * 
	 * @param url
	 *            网址
	 */
	public void removeTask(String url) {
		downloadStore.checker.removeTask(url);
	}

	/**
	 * 暂停下载
	 */
	public void pause() {
		this.state = DownloadState.PAUSE;
	}

	/**
	 * 取消下载
	 */
	public void cancel() {
		this.state = DownloadState.CANCEL;
	}

	/**
	 * 是否处于下载状态
	 * 
	 * @return 下载状态时返回true
	 */
	public boolean isDownloading() {
		// Both DOWNLOAD and DOWNLOADING count as active.
		return this.state == DownloadState.DOWNLOADING || this.state == DownloadState.DOWNLOAD;
	}

	public void resume() {
		// Only resets the state; once the loop has ended on PAUSE, a later startDownload call
		// reads the offsets from the task record again and continues.
		this.state = DownloadState.DOWNLOAD;
	}
}
