/*
 * Downloads a network audio file once into a local file, on a background thread. The file name is
 * Utils.getMD5Str of the URL plus ".mp3" or ".amr". FileTool.getSDCardFile turns that name into a
 * File. If the file already exists, nothing is fetched. load returns at once, and the file appears
 * when the thread finishes.
 */
package com.vallavex.guancha.utils;

import android.content.Context;
import android.text.TextUtils;

import com.vallavex.guancha.tools.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络音频
 * 
 */
public class AudioLoader {

	private Context context;

	private String amr_url;

	public AudioLoader(Context context, final String amr_url) {
		this.context = context;

		this.amr_url = amr_url;

	}

	public void load() {
		if (!TextUtils.isEmpty(amr_url)) {
			String amr_Path;
			// The test has no dot and looks only at the end of the URL. So "x.mp3?v=1" gets
			// ".amr", while "xmp3" gets ".mp3".
			if (amr_url.endsWith("mp3")) {
				amr_Path = Utils.getMD5Str(amr_url) + ".mp3";

			} else {

				amr_Path = Utils.getMD5Str(amr_url) + ".amr";

			}
			final File audioFile = FileTool.getSDCardFile(amr_Path, context,
					2);
			// A null File skips the download. Two calls made before the first thread finishes both
			// start a download.
			if (audioFile != null && !audioFile.exists()) {
				new Thread() {
					@Override
					public void run() {
						InputStream is = null;
						HttpURLConnection conn = null;
						try {
							URL tempUrl = new URL(amr_url);
							conn = (HttpURLConnection) tempUrl.openConnection();
							conn.setDoInput(true);
							// Any status other than 200 writes nothing and creates no file.
							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								try {
									audioFile.createNewFile();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								is = conn.getInputStream();

								FileOutputStream out = new FileOutputStream(
										audioFile);
								try {
									final int BUFFER_SIZE = 1024;
									byte[] buf = new byte[BUFFER_SIZE];
									int size = 0;
									// Copies in blocks of up to 1024 bytes until read returns -1.
									while ((size = is.read(buf)) != -1) {
										out.write(buf, 0, size);
									}
								} finally {
									out.close();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A download that broke off leaves no partial file, so the next load
							// fetches it again.
							audioFile.delete();
						} finally {
							try {
								if (is != null) {
									is.close();
								}
							} catch (IOException e) {

							}

							if (conn != null) {
								conn.disconnect();
							}

						}
					}
				}.start();
			}
		}
	}

}
