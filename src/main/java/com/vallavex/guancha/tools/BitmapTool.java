package com.vallavex.guancha.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class BitmapTool {

	/**
	 * 压缩上限 100KB
	 */
	private static final int MAX_SIZE = 100 * 1024;

	/**
	 * 把图片压成不超过 100KB 的 JPEG 写到 filePath，返回压缩后的图片；失败返回 null
	 */
	public static Bitmap compressBitmap(Bitmap src, String filePath) {
		if (src == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		src.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() > MAX_SIZE && quality > 10) {
			quality -= 10;
			baos.reset();
			src.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] data = baos.toByteArray();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			fos.write(data);
		} catch (IOException e) {
			L.e(BitmapTool.class.getName(), e);
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
