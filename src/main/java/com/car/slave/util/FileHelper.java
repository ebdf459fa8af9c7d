/*
 * Keeps files under one app folder that getAppPath picks and creates, trying external app storage
 * first; the image, chat and download paths are all built on it. Size and delete walk folders
 * recursively. Copy and download share a 4 KB stream loop and close both streams in finally.
 * getAmrDuration checks the AMR header and then walks the frame headers to count frames.
 */
package com.car.slave.util;

import android.content.Context;

import com.car.slave.application.CzlApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 文件工具：应用目录、缓存大小、删除、复制、下载、语音时长
 */
public class FileHelper {

	/** AMR-NB各帧类型的语音数据字节数（不含帧头） */
	private static final int[] AMR_FRAME_BYTES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * 应用目录：外部存储的应用目录下，没有外部存储时在内部files目录下；不存在时创建
	 */
	public static File getAppPath(Context context) {
		// 界面还未显示或已关闭时调用方传入的是null，此时用应用本身
		if (context == null) {
			context = CzlApplication.getInstance();
		}
		// getExternalFilesDir gives null when shared storage is not available.
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File path = new File(base, "app");
		if (!path.exists()) {
			path.mkdirs();
		}
		return path;
	}

	/**
	 * 选取、拍照和剪切头像共用的图片文件
	 */
	public static File getImagePickerPath(Context context) {
		return new File(getAppPath(context), "image_picker.jpg");
	}

	/**
	 * 聊天拍照用的新图片文件，每次一个新名字
	 */
	public static File getMeichatPath(Context context) {
		File dir = new File(getAppPath(context), "meichat");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			// listFiles gives null for a plain file or an unreadable path; a plain file counts its
			// own length and anything else counts zero.
			return file.isFile() ? file.length() : 0;
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/**
	 * 字节数转为显示文字，如0B、512B、1.00KB、2.50MB
	 */
	public static String FormetFileSize(long size) {
		// 1536 bytes fails the first test and passes the second, so it prints 1.50KB; 1048576
		// bytes prints 1.00MB.
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		} else {
			return df.format((double) size / 1073741824) + "GB";
		}
	}

	/**
	 * 删除文件或目录（连同其中内容）
	 */
	public static void deleteFile(File file) {
		// Children go first because File.delete does not remove a folder that still has entries.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		file.delete();
	}

	public static boolean copyFile(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			copy(in, out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * 下载到应用目录下的fileName；失败返回null，不留下半截文件
	 */
	public static File downloadFromUrlToData(String downloadUrl, String fileName, Context context) {
		File file = new File(getAppPath(context), fileName);
		File temp = new File(getAppPath(context), fileName + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			copy(in, out);
			// The stream is closed and cleared before the rename so the data is flushed and
			// finally skips it.
			out.close();
			out = null;
			// Only a complete .tmp file is renamed to the final name; a failed rename returns
			// null.
			return temp.renameTo(file) ? file : null;
		} catch (IOException e) {
			e.printStackTrace();
			temp.delete();
			return null;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * AMR-NB文件的时长（整秒）：每帧20毫秒，按帧头逐帧数出帧数
	 */
	public static long getAmrDuration(String path, Context context) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(path, "r");
		try {
			byte[] header = new byte[6];
			raf.readFully(header);
			// ISO-8859-1 maps each of the six bytes to one char for the comparison.
			if (!"#!AMR\n".equals(new String(header, "ISO-8859-1"))) {
				throw new IOException("not an AMR file: " + path);
			}
			long frames = 0;
			long pos = 6;
			long length = raf.length();
			while (pos < length) {
				raf.seek(pos);
				// Bits 3 to 6 of the header byte index the table: 0x3C gives type 7, so the next
				// header lies 1 + 31 bytes further on.
				int frameType = (raf.read() >> 3) & 0x0f;
				pos += 1 + AMR_FRAME_BYTES[frameType];
				frames++;
			}
			// Integer math truncates: 260 frames give 5200 ms, which is returned as 5.
			return frames * 20 / 1000;
		} finally {
			raf.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
