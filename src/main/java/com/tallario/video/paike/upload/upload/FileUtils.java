/*
 * Reads one slice of a file by random access, so an upload can send a large file in fixed-size
 * chunks without loading it whole.
 */
package com.tallario.video.paike.upload.upload;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {


	/**
	 * 从指定的偏移量处读取指定长度的文件块
	 *
	 * @param offset 开始读取的偏移量
	 * @param file   要读取的文件对象
	 * @param length 读取文件块的长度
	 * @return 返回文件块的字节数组
	 */
	public static byte[] getBlock(long offset, File file, int length) {
		byte[] b = new byte[length];
		RandomAccessFile randomAccessFile = null;
		try {
			randomAccessFile = new RandomAccessFile(file, "r");
			randomAccessFile.seek(offset);
			// A read that returns fewer bytes than length, as for the last 1 MB block of a 2.5 MB
			// file, is copied into a shorter array; null means the offset is at end of file or
			// reading failed.
			int readByte = randomAccessFile.read(b);
			if (readByte == -1) {// 读到文件末尾
				return null;
			} else if (readByte == length) { //读到指定长度的字节
				return b;
			} else { //读到的字节小于指定长度的
				byte[] tmpByte = new byte[readByte];
				System.arraycopy(b, 0, tmpByte, 0, readByte);
				return tmpByte;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (randomAccessFile != null)
					randomAccessFile.close();
			} catch (IOException ignored) {
			}
		}
		return null;
	}

}
