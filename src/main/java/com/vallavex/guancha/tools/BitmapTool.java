/*
 * Round-trips a bitmap through a file: FileTool writes it, then the same file is read back, so the
 * returned bitmap shows what was actually stored.
 */
package com.vallavex.guancha.tools;

import android.graphics.Bitmap;

import com.vallavex.guancha.utils.FileTool;

import java.io.File;

/**
 * 图片工具类
 */
public class BitmapTool {

	/**
	 * 把图片压成 JPEG 写到 filePath，返回从文件读回的图片；失败返回 null
	 */
	public static Bitmap compressBitmap(Bitmap src, String filePath) {
		File file = new File(filePath);
		FileTool.writeBitmap2ImageFile(file, src);
		return FileTool.readImageFile2Bitmap(file);
	}
}
