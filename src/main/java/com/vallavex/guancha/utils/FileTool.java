package com.vallavex.guancha.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.vallavex.guancha.errors.ErrorMG;
import com.vallavex.guancha.tools.HttpTool;
import com.welnetro.guancha.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * File Read Cache from local storage or Write Cache to local storage
 * It supports file including text file and image file. 
 * This class includes the following functions:
 * 0) Get exited File Obj.
 * 1) Read exited File from App's ROM Data dir or App's ROM Cache dir or SDCard.
 * 2) Write File into App's ROM Data dir or App's ROM Cache dir or SDCard.
 * 3) Get Cache File Obj from App's ROM or SDCard
 * 4) Get last modified time of cache file from App's ROM or SDCard
 * 5) Get cache from local directly or update new cache from internet then save into local for read operation.
 *    by cacheHours selection and cacheLocation selection.
 * 6) Write local cache from data from network for read operation.
 */
public class FileTool {
	final static String TAG = "FileTool";
	protected static HttpGet httpget = null;
	
	/**
	 * Read Exited File Last Modified Time, for cache file, try to get file's cache last modified time.
	 * @param     cacheLocation is the file or data's cached location, among them 0 = App's ROM, and 1 = App's SD Card.
	 * @param     filename is cache file or data file name.
	 * @param     context will be used to get File Dir or others for file operation.
	 * @param     filetype will indicate which type file to read. Among them 0 = Text File, and 1 = Image.
	 * @return    Return File Last Modified Time in milliseconds since 01/01/1970 00:00:00, or 0 when there is no cache file obj.
	 */
	public static long readFileLastModifiedTime(int cacheLocation, String filename, Context context, int filetype){
		// 0 is returned when no File object can be built; File.lastModified also returns 0 for a
		// missing file, so both cases look very old to the age checks.
		long fileCT = 0;
		File cacheFile = getCacheFile(cacheLocation, filename, context, filetype);
		if (cacheFile != null){
			fileCT = cacheFile.lastModified();
		}
		return fileCT;
	}
	
	/**
	 * Get App File Cache or data Data Directory from App's ROM Cache Dir and SD Card for read operation.
	 * @param     cacheLocation is the file or data's cached location, among them 0 = App's ROM, and 1 = App's SD Card.
	 * @param     filetype will indicate which type file to write. Among them 0 = Text File, 1 = Image, 2 = Audio. Only for SD Card Cache file directory.
	 * @param     context will be used to get App's SD Card Data Dir or App's Cache Dir.
	 * @return    Return File Dir about App File Cache or data Data Dir.
	 */
	public static File getCacheDirPath(int cacheLocation, int filetype, Context context){
		// The external storage path is read even for cacheLocation 0 and when no card is mounted.
		String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();		//SD Card Dir
//	    SD Card = "Android" data dir + Packages Data Cache Dir + Packages Name Dir + App Cache Dir + other speified App cache dir
		File fileAndroidDir = new File(sdCardDir + "/Android");
		if (!fileAndroidDir.exists()){
			fileAndroidDir.mkdirs();
		}
		File fileAndroidDataDir = new File(sdCardDir + "/Android/data");
		if (!fileAndroidDataDir.exists()){
			fileAndroidDataDir.mkdirs();
		}
	    File fileAppDataDir = new File(sdCardDir + "/Android/data/"+context.getPackageName());
		if (!fileAppDataDir.exists()){
			fileAppDataDir.mkdirs();
		}
		File fileCacheDir = new File(sdCardDir + "/Android/data/"+context.getPackageName()+"/cache");
		if (!fileCacheDir.exists()){
			fileCacheDir.mkdirs();
		}
		// cacheLocation values other than 0 and 1, and filetype values other than 0, 1 and 2 under
		// location 1, leave the switch and return null.
		switch (cacheLocation){	//by cache file or data location to choose context app dir.
			// filetype is not consulted for the ROM cache; callers pass -1.
			case 0: return context.getCacheDir();			//App ROM Cache dir
			case 1:{										//App SD Card Cache dir
				switch(filetype){
					// Text files use the SD cache root itself, which is not created in this
					// branch, so callers check exists().
					case 0: {
						StringBuffer sbFilePath = new StringBuffer("");
						sbFilePath.append(context.getString(R.string.appSDDataRootDir));
						sbFilePath.append(context.getPackageName());
						sbFilePath.append("/cache");
						return new File(Environment.getExternalStorageDirectory(),sbFilePath.toString());
					}
					case 1: {
						//App File Save root dir (String)
						StringBuffer sbFilePath = new StringBuffer("");
						sbFilePath.append(context.getString(R.string.appSDDataRootDir));
						sbFilePath.append(context.getPackageName());
						sbFilePath.append("/cache");
						//App File type save dir (String) (image cache dir)
						sbFilePath.append(context.getString(R.string.appSDDataImageCacheDir));
						// Image and audio subdirectories are created before returning so that a
						// first write finds them.
						File fileSDImageCachePathDir = new File(sdCardDir+sbFilePath.toString());
						if(!fileSDImageCachePathDir.exists()){
							fileSDImageCachePathDir.mkdirs();
						}
						return new File(Environment.getExternalStorageDirectory(),sbFilePath.toString());
					}
					case 2: {
						//App File Save root dir (String)
						StringBuffer sbFilePath = new StringBuffer("");
						sbFilePath.append(context.getString(R.string.appSDDataRootDir));
						sbFilePath.append(context.getPackageName());
						sbFilePath.append("/cache");
						//App File type save dir (String) (audio cache dir)
						sbFilePath.append(context.getString(R.string.appSDDataAudioCacheDir));
						File fileSDAudioCachePathDir = new File(sdCardDir+sbFilePath.toString());
						if(!fileSDAudioCachePathDir.exists()){
							fileSDAudioCachePathDir.mkdirs();
						}
						return new File(Environment.getExternalStorageDirectory(),sbFilePath.toString());
					}
				}
			}
		}
		return null;
	}

	/**
	 * Get File Cache Obj from App's ROM or SDCard. (maybe return a null, please use null pointer processing for result).
	 * @param     cacheLocation is the file cached location, among them 0 = App's ROM, and 1 = App's SD Card.
	 * @param     filename is cache file name.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file to read. Among them 0 = Text File, and 1 = Image.
	 * @return    Return File Cache Obj (maybe return a null, please use null pointer processing for result).
	 */
	public static File getCacheFile(int cacheLocation, String filename, Context context, int filetype) {
		// Any cacheLocation other than 0 goes to the SD card, since getSDCardFile always asks for
		// location 1.
		if (cacheLocation == 0)
			return getFileFromAppRomCache(filename, context);
		else
			return getSDCardFile(filename, context, filetype);
	}
	
	/**
	 * Read File from App's SD Card by Filename, FileName as readable mark. (return the object by File type. )
	 * @param     filename is cache file name.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file to read. Among them 0 = Text File, and 1 = Image.
	 * @return    Return file object by filetype, its type maybe String or Bitmap.
	 */
	@SuppressWarnings("unused")
	public static Object readSDCardFile(String filename, Context context, int filetype){
		String storageState = Environment.getExternalStorageState();	//check if the SD card is already mount.
		// When no card is mounted the result is null; there is no fallback to ROM.
		if(storageState.equals(Environment.MEDIA_MOUNTED)){
			File fileSDCardDirPath = FileTool.getCacheDirPath(1, filetype, context);  // Filetype 0 is text file with UTF-8 encoding
			if (fileSDCardDirPath != null && fileSDCardDirPath.exists()){	//if SD Card Dir for save file is exited
				StringBuffer sbFilePath = new StringBuffer("");	//get SD Card Dir
				sbFilePath.append(fileSDCardDirPath.getAbsolutePath());
				sbFilePath.append("/");
				sbFilePath.append(filename);
				// filetype 2 resolves the audio directory but has no reader here, so it returns
				// null.
				switch(filetype){
					case 0: return readTextFile2String(new File(sbFilePath.toString()), "utf-8");
					case 1: return readImageFile2Bitmap(new File(sbFilePath.toString()));
				}
			}
		}
		return null;
	}
	
	/**
	 * Get File Obj By FileName from App's SD Card. (return File Obj, maybe NULL)
	 * @param     filename is cache file name.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file to read. Among them 0 = Text File, and 1 = Image.
	 * @return    Return File Obj (maybe NULL)
	 */
	@SuppressWarnings("unused")
	public static File getSDCardFile(String filename, Context context, int filetype){
		String storageState = Environment.getExternalStorageState();	//check if the SD card is already mount.
		if(storageState.equals(Environment.MEDIA_MOUNTED)){
			File fileSDCardDirPath = FileTool.getCacheDirPath(1, filetype, context);
			if (fileSDCardDirPath != null && fileSDCardDirPath.exists()){	//if SD Card Dir for save file is exited
				StringBuffer sbFilePath = new StringBuffer("");	//get SD Card Dir
				sbFilePath.append(fileSDCardDirPath.getAbsolutePath());
				sbFilePath.append("/");
				sbFilePath.append(filename);
				// The File is built whether or not the file exists; callers check exists().
				return new File(sbFilePath.toString());		//get cache by filename, is a File Object.
			}
		}
		return null;
	}
	
	/**
	 * Write File into App's SD Card by FileName and File Content. (file content maybe String or Bitmap)
	 * @param     filename is cache file name.
	 * @param     fileContent is Object type for App Cache type file, but maybe String or Bitmap.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file wanna write. Among them 0 = Text File, and 1 = Image.
	 */
	@SuppressWarnings("unused")
	public static void writeFile2SDCard(String filename, Object fileContent, Context context, int filetype){
		String storageState = Environment.getExternalStorageState();	//check if the SD card is already mount.
		if(storageState.equals(Environment.MEDIA_MOUNTED)){
			File fileAppDataPathDir = FileTool.getCacheDirPath(1, filetype, context);
			// getCacheDirPath returns null for a filetype outside 0 to 2, and then nothing is
			// written.
			if (fileAppDataPathDir != null && !fileAppDataPathDir.exists()){	//if SD Card Dir for save file is not existed
				boolean flag = fileAppDataPathDir.mkdirs();  // Create App Data Dir.
				if(flag == false){	//Log error and give up.
					Log.e(FileTool.class.getName(), "Create App SD Data Dir Failed!!!");
					return;
				}
			}
			if (fileAppDataPathDir != null && fileAppDataPathDir.exists()){	//if SD Card Dir for save file is exited
				StringBuffer sbFilePath = new StringBuffer("");	//get App Data Dir
				sbFilePath.append(fileAppDataPathDir.getAbsolutePath());
				sbFilePath.append("/");
				sbFilePath.append(filename);
				switch(filetype){
					// The content must match filetype: a String for 0, a Bitmap for 1; any other
					// type throws ClassCastException. Null content is passed on and skipped by the
					// writers.
					case 0: writeString2TextFile(new File(sbFilePath.toString()), (String) fileContent, "utf-8"); break;
					case 1: writeBitmap2ImageFile(new File(sbFilePath.toString()), (Bitmap) fileContent); break;
				}
			}
		}
	}
	
	/**
	 * Read File from App's Data Dir by Filename, filename as readable mark. (return the object by File type. )
	 * @param     filename is cache file name.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file to read. Among them 0 = Text File, and 1 = Image.
	 * @return    Return file object by filetype, its type maybe String or Bitmap.
	 */
	@SuppressWarnings("unused")
	public static Object readFileFromAppRomDataDir(String filename, Context context, int filetype){
		// Context.getDir creates the directory when it is missing, so this check normally passes.
		// This "data" directory is separate from the cache directory used by the cache methods.
		File fileAppDataPathDir = context.getDir("data", Context.MODE_PRIVATE);
		if (fileAppDataPathDir != null && fileAppDataPathDir.exists()){	//if App Data Dir for save file is exited
			StringBuffer sbFilePath = new StringBuffer("");	//get App Data Dir
			sbFilePath.append(fileAppDataPathDir.getAbsolutePath());
			sbFilePath.append("/");
			sbFilePath.append(filename);
			switch(filetype){
				case 0: return readTextFile2String(new File(sbFilePath.toString()), "utf-8");
				case 1: return readImageFile2Bitmap(new File(sbFilePath.toString()));
			}
		}
		return null;
	}
	
	
	
	/**
	 * Get File Obj By FileName from App's Data Dir, filename as readable mark.
	 * @param     filename is cache file name.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @return    will return the File Obj, or null if the App Data Dir is not exited. 
	 */
	@SuppressWarnings("unused")
	public static File getTextFileFromAppDataDir(String filename, Context context){
		File fileAppDataPathDir = context.getDir("data", Context.MODE_PRIVATE);
		if (fileAppDataPathDir != null && fileAppDataPathDir.exists()){	//if App Data Dir for save file is exited
			StringBuffer sbFilePath = new StringBuffer("");	//get App Data Dir
			sbFilePath.append(fileAppDataPathDir.getAbsolutePath());
			sbFilePath.append("/");
			sbFilePath.append(filename);
			return new File(sbFilePath.toString());
		} else {
			return null;
		}
	}
	
	/**
	 * Write File into App's Data Dir by FileName and File Content. (file content maybe String or Bitmap)
	 * It will be simple more, only File name and data is enough.
	 * @param     filename is cache file name.
	 * @param     fileContent is Object type for App Cache type file, but maybe String or Bitmap.
	 * @param     activity will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file wanna write. Among them 0 = Text File, and 1 = Image.
	 */
	@SuppressWarnings("unused")
	public static void writeFile2AppDataDir(String filename, Object fileContent, Activity activity, int filetype){
		File fileAppDataPathDir = activity.getDir("data", Context.MODE_PRIVATE);
		if (fileAppDataPathDir != null && !fileAppDataPathDir.exists()){	//if App Data Dir for save file is not exited
			boolean flag = fileAppDataPathDir.mkdirs();  // Create App Data Dir.
			if(flag == false){	//Log error and give up.
				// Logs under the CommonTool class name rather than FileTool.
				Log.e(CommonTool.class.getName(), "Create App Data Dir Failed!!!");
				return;
			}
		}
		if (fileAppDataPathDir != null && fileAppDataPathDir.exists()){	//if App Data Dir for save file is exited
			StringBuffer sbFilePath = new StringBuffer("");	//get App Data Dir
			sbFilePath.append(fileAppDataPathDir.getAbsolutePath());
			sbFilePath.append("/");
			sbFilePath.append(filename);
			switch(filetype){
				case 0: writeString2TextFile(new File(sbFilePath.toString()), (String) fileContent, "utf-8"); break;
				case 1: writeBitmap2ImageFile(new File(sbFilePath.toString()), (Bitmap) fileContent); break;
			}
		}
	}
	
	/**
	 * Read File from App's ROM Cache Dir by Filename, Use FileName as readable mark. (return the object by File type. )
	 * @param     filename is cache file name.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file to read. Among them 0 = Text File, and 1 = Image.
	 * @return    Return file object by filetype, its type maybe String or Bitmap.
	 */
	@SuppressWarnings("unused")
	public static Object readFileFromAppRomCacheDir(String filename, Context context, int filetype){
		// ROM cache directory; the filetype of -1 is not consulted for location 0.
		File fileAppCachePathDir = FileTool.getCacheDirPath(0, -1, context);
		if (fileAppCachePathDir != null && fileAppCachePathDir.exists()){	//if App Cache Dir for save file is exited
			StringBuffer sbFilePath = new StringBuffer("");	//get App Cache Dir
			sbFilePath.append(fileAppCachePathDir.getAbsolutePath());
			sbFilePath.append("/");
			sbFilePath.append(filename);
			switch(filetype){
				case 0: return readTextFile2String(new File(sbFilePath.toString()), "utf-8");
				case 1: return readImageFile2Bitmap(new File(sbFilePath.toString()));
			}
		}
		return null;
	}
	
	/**
	 * Get File Obj By FileName from App's ROM Cache Dir. (return File Obj, maybe NULL)
	 * @param     filename is cache file name.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @return    Return File Obj (maybe NULL)
	 */
	@SuppressWarnings("unused")
	public static File getFileFromAppRomCache(String filename, Context context){
		File fileAppCachePathDir = FileTool.getCacheDirPath(0, -1, context);
		if (fileAppCachePathDir != null && fileAppCachePathDir.exists()){	//if App Cache Dir for save file is exited
			StringBuffer sbFilePath = new StringBuffer("");	//get App Cache Dir
			sbFilePath.append(fileAppCachePathDir.getAbsolutePath());
			sbFilePath.append("/");
			sbFilePath.append(filename);
			return new File(sbFilePath.toString());
		} else {
			return null;
		}
	}
	

	/**
	 * Write File into App's ROM Cache Dir by FileName and File Content. (file content maybe String or Bitmap)
	 * It will be simple more, only File name and data is enough.
	 * @param     filename is cache file name (filename as readable mark).
	 * @param     fileContent is Object type for App Cache type file, but maybe String or Bitmap.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file wanna write. Among them 0 = Text File, and 1 = Image.
	 */
	@SuppressWarnings("unused")
	public static void writeFile2AppRomCache(String filename, Object fileContent, Context context, int filetype){
		File fileAppCachePathDir = FileTool.getCacheDirPath(0, -1, context);
		if (fileAppCachePathDir != null && !fileAppCachePathDir.exists()){	//if App Cache Dir for save file is not exited
			boolean flag = fileAppCachePathDir.mkdirs();  // Create App Cache Dir.
			if(flag == false){	//Log error and give up.
				Log.e(FileTool.class.getName(), "Create App Cache Dir Failed!!!");
				return;
			}
		}
		if (fileAppCachePathDir != null && fileAppCachePathDir.exists()){	//if App Cache Dir for save file is exited
			StringBuffer sbFilePath = new StringBuffer("");	//get App Cache Dir
			sbFilePath.append(fileAppCachePathDir.getAbsolutePath());
			sbFilePath.append("/");
			sbFilePath.append(filename);			
			switch(filetype){
				case 0: writeString2TextFile(new File(sbFilePath.toString()), (String) fileContent, "utf-8"); break;
				case 1: writeBitmap2ImageFile(new File(sbFilePath.toString()), (Bitmap) fileContent); break;
			}
		}
	}
	
	/**
	 * Write File into App's File Cache or data Directory by FileName, Path Location, and File Content. (file data content maybe String Bitmap)
	 * It will be simple more, only File name and data is enough.
	 * @param     cacheLocation is the file or data's cached location, among them 0 = App's ROM, and 1 = App's SD Card.
	 * @param     filename is cache file name.
	 * @param     fileContent is Object type for App Cache type file, but maybe String or Bitmap.
	 * @param     context will be used to get App's SD Card Data Dir or App's Cache Dir.
	 * @param     filetype will indicate which type file wanna write. Among them 0 = Text File, and 1 = Image.
	 */
	public static void write2CacheFile(int cacheLocation, String filename, Object fileContent, Context context, int filetype){
		// images fetched from network arrive as BitmapDrawable, the writers expect a Bitmap
		if (fileContent instanceof BitmapDrawable)
			fileContent = ((BitmapDrawable) fileContent).getBitmap();
		// Same location rule as getCacheFile: only 0 is ROM, and every other value writes to the
		// SD card.
		if (cacheLocation == 0)
			writeFile2AppRomCache(filename, fileContent, context, filetype);
		else
			writeFile2SDCard(filename, fileContent, context, filetype);
	}
	
	/**
	 * Read File Cache or Data root Directory from local for read operation.
	 * @param     cacheLocation is the file or data's cached location, among them 0 = App's ROM, and 1 = App's SD Card.
	 * @param     filename is cache file name.
	 * @param     context will be used to get App's SD Card Data Dir or App's Cache Dir.
	 * @param     filetype will indicate which type file wanna read. Among them 0 = Text File, and 1 = Image.
	 * @return    Return file object by filetype, its type maybe String or Bitmap.
	 */
	@SuppressWarnings("unused")
	public static Object readCacheFile(int cacheLocation, String filename, Context context, int filetype){
		if (cacheLocation == 0)
			return readFileFromAppRomCacheDir(filename, context, filetype);
		else
			return readSDCardFile(filename, context, filetype);
	}
	
	/**
	 * Check if a readable and not outdated local cache exists for the url.
	 * @param     urlOrginal is the url of web resorce.
	 * @param     cacheHours is the effective time from last modification to now for file cached, unit is hour.
	 * @param     cacheLocation is the file cached location, among them 0 = App's ROM, and 1 = App's SD Card.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file to read. Among them 0 = Text File, and 1 = Image.
	 * @param     isReadCache will indicate if this operation will read cache from local ROM or not. Among them 0 = write cache, and 1= read cache if it is exited.
	 * @return    will return true if the cache file is readable and not outdated
	 */
	public static boolean checkFileCache(String urlOrginal, int cacheHours, int cacheLocation, Context context, int filetype, int isReadCache){
		// isReadCache 0, or any value other than 1, always yields false; only 1 inspects the file.
		return checkFileCache(urlOrginal, cacheHours, cacheLocation, context, filetype, null, isReadCache);
	}
	/**
	 * Defaults to reading the cache, with isReadCache 1.
	 */
	public static boolean checkFileCache(String urlOrginal, int cacheHours, int cacheLocation, Context context, int filetype){
		return checkFileCache(urlOrginal, cacheHours, cacheLocation, context, filetype, null, 1);
	}
	/**
	 * Check if a readable and not outdated local cache exists for the url.
	 * @param     urlOrginal is the url of web resorce.
	 * @param     cacheHours is the effective time from last modification to now for file cached, unit is hour.
	 * @param     cacheLocation is the file cached location, among them 0 = App's ROM, and 1 = App's SD Card.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file to read. Among them 0 = Text File, and 1 = Image.
	 * @param     fileNameSpec will indicate the specific file name to read. If you use it, that means you will specify a certain filename.
	 * @param     isReadCache will indicate if this operation will read cache from local ROM or not. Among them 0 = write cache, and 1= read cache if it is exited.
	 * @return    will return true if the cache file is readable and not outdated
	 */
	public static boolean checkFileCache(String urlOrginal, int cacheHours, int cacheLocation, Context context, int filetype, String fileNameSpec, int isReadCache){
		if(urlOrginal == null){
			return false;
		}
		// The int hours are multiplied by a long literal, so the product is computed in long and
		// cannot overflow int; 24 hours gives 86400000 ms. With cacheHours 0 or below, the age
		// check only passes for a file dated in the future, so the cache counts as outdated.
		long cacheTimeLong = cacheHours * 3600000L;
		//get file name of cache.
		String filename = (fileNameSpec == null ? CommonTool.getMD5Str(urlOrginal) : fileNameSpec);
		if(filename != null){
			//If there is no specific file name parameter, we will rename it by url address.
			if(fileNameSpec == null) {
				switch (filetype) {
				case 0: ;	filename += ".tmp"; break;
				// As in getUpdatedFileCache and the local readers, a url ending in png is cached
				// as .png.
				case 1: ;	filename += imageExtension(urlOrginal); break;
				}
			}
			if (isReadCache == 1) {
				File cacheFile = getCacheFile(cacheLocation, filename, context, filetype);
				if(cacheFile != null && cacheFile.exists()){	//if cache is exited
					//get cache file last modified time for judge if the cache file could be read.
					long fileCacheLMT = readFileLastModifiedTime(cacheLocation, filename, context, filetype);
					//get now time in Millis seconds.
					long curTimeLong = System.currentTimeMillis();
					//judge now Date Time to Cache file Last Modified Time, the different value to compare cacheTimeLong.
					if(curTimeLong - fileCacheLMT < cacheTimeLong){	//if now time less than cache file effective date
						return true;
					} else {	//else is time out.
						return false;
					}
				} else {	//if cache is not exited, return false indicated unable to read file.
					return false;
				}
			} else if (isReadCache == 0){
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Write local cache from data from network, if there is no cache or it is outdated.
	 * @param     url is the url of web resorce.
	 * @param     cacheHours is the effective time from last modification to now for file cached, unit is hour.
	 * @param     cacheLocation is the file cached location, among them 0 = App's ROM, and 1 = App's SD Card.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file to read. Among them 0 = Text File, and 1 = Image.
	 */
	@SuppressWarnings("unused")
	public static void writeFileCache(String url, int cacheHours, int cacheLocation, Context context, int filetype){
		// ErrorMG from the fetch is printed and dropped, so callers cannot tell whether a write
		// happened.
		try {
			writeFileCache(url, cacheHours, cacheLocation, context, filetype, null);
		} catch (ErrorMG e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Write local cache from data from network, if there is no cache or it is outdated.
	 * @param     url is the url of web resorce.
	 * @param     cacheHours is the effective time from last modification to now for file cached, unit is hour.
	 * @param     cacheLocation is the file cached location, among them 0 = App's ROM, and 1 = App's SD Card.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file to read. Among them 0 = Text File, and 1 = Image.
	 * @param     fileNameSpec will indicate the specific file name to read. If you use it, that means you will specify a certain filename.
	 */
	public static void writeFileCache(String url, int cacheHours, int cacheLocation, Context context, int filetype, String fileNameSpec) throws ErrorMG{
		if(url == null){
			return;
		}
		// Same hours-to-milliseconds rule as in checkFileCache; 2 hours gives 7200000 ms.
		long cacheTimeLong = cacheHours * 3600000L;
		//get file name of cache.
		String filename = (fileNameSpec == null ? CommonTool.getMD5Str(url) : fileNameSpec);
		Object content = null;
		if(filename != null){
			//If there is no specific file name parameter, we will rename it by url address.
			if(fileNameSpec == null) {
				switch (filetype) {
				case 0: ;	filename += ".tmp"; break;
				case 1: ;	filename += imageExtension(url); break;
				}
			}
			File cacheFile = getCacheFile(cacheLocation, filename, context, filetype);
			// A fresh file is left untouched; a stale or missing one is fetched again and
			// rewritten.
			if(cacheFile != null && cacheFile.exists()){	//if cache is exited
				//get cache file last modified time for judge if the cache file could be read.
				long fileCacheLMT = readFileLastModifiedTime(cacheLocation, filename, context, filetype);
				//get now time in Millis seconds.
				long curTimeLong = System.currentTimeMillis();
				//judge now Date Time to Cache file Last Modified Time, the different value to compare cacheTimeLong.
				if(curTimeLong - fileCacheLMT < cacheTimeLong){	//if now time less than cache file effective date
					return;
				} else {	//else is time out, then refresh.
					//Get HttpResponse to HttpGet.
					httpget = new HttpGet(url);
					switch (filetype) { // Filetype 0 is Text File, and 1 is Image file
						case 0: content = HttpTool.get(context, httpget); break;
						case 1: Bitmap bm=HttpTool.getBitmap(context, httpget); content = new BitmapDrawable(bm); break;
					}
					// As in setFileCache and getUpdatedFileCache, only content that passes
					// isWriteCacheForJsonData replaces the cache; an error response leaves the old
					// file in place.
					if (isWriteCacheForJsonData(content, filetype)) {
						write2CacheFile(cacheLocation, filename, content, context, filetype);
					}
				}
			} else {	//if cache is not exited, write contents refreshed.
				//Get HttpResponse to HttpGet.
				httpget = new HttpGet(url);
				switch (filetype) { // Filetype 0 = Text File, and 1 = Image file		
					case 0: 	content = HttpTool.get(context, httpget); break;
					case 1: Bitmap bm=HttpTool.getBitmap(context, httpget); content = new BitmapDrawable(bm); break;
				}
				// can not write no data into cache
				if (isWriteCacheForJsonData(content, filetype)) {
					write2CacheFile(cacheLocation, filename, content, context, filetype);
				}
			}
		}
	}
	
	/**
	 * 5) Get cache from local directly or update new cache from internet then save into local for read operation, by cacheHours selection and cacheLocation selection.
	 * @param     url is the url of web resorce.
	 * @param     cacheHours is the effective time from last modification to now for file cached, unit is hour.
	 * @param     cacheLocation is the file cached location, among them 0 = App's ROM, and 1 = App's SD Card.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file to read. Among them 0 = Text File, and 1 = Image.
	 * @param     isReadCache will indicate if this operation will read cache from local ROM or just update file cache and save into ROM. Among them 0 = write cache, and 1= read cache if it is exited.
	 * @return    the content, or null on error
	 */
	@SuppressWarnings("unused")
	public static Object getUpdatedFileCache(String url, int cacheHours, int cacheLocation, Context context, int filetype, int isReadCache) {
		Object updatedFileCache = null;
		try {
			// Returns null when ErrorMG is thrown, the same as when nothing was fetched.
			updatedFileCache = getUpdatedFileCache(url, cacheHours, cacheLocation, context,
					filetype, null, isReadCache);
		} catch (ErrorMG e) {
			e.printStackTrace();
		}
		return updatedFileCache;
	}
	
	
	/**
	 * get cache file path and name (return File Obj, maybe NULL)
	 * @param     url is cache file url.
	 * @param     cacheLocation is the file cached location, among them 0 = App's ROM, and 1 = App's SD Card.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file to read. Among them 0 = Text File, and 1 = Image.
	 * @param     fileNameSpec will indicate the specific file name to read. If you use it, that means you will specify a certain filename.
	 * @return    Return File Obj (maybe NULL)
	 */
	@SuppressWarnings("unused")
	public static File getCacheFilePathName(String url, int cacheLocation, Context context, int filetype, String fileNameSpec) {
		if(url == null){
			return null;
		}
		File cacheFile = null;
		//get file name of cache.
		String filename = (fileNameSpec == null ? CommonTool.getMD5Str(url) : fileNameSpec);
		if(filename != null){
			//If there is no specific file name parameter, we will rename it by url address.
			if(fileNameSpec == null) {
				switch (filetype) {
				case 0: ;	filename += ".tmp"; break;
				case 1: ;	filename += ".jpg"; break;
				}
			}
			// Null when the url is null or the storage directory cannot be resolved; the file
			// itself may not exist.
			cacheFile = getCacheFile(cacheLocation, filename, context, filetype);		
		}
		return cacheFile;
	}
	
	/**
	 * set cache from network for this request.
	 * @param     url is the url of web resorce.
	 * @param     cacheLocation is the file cached location, among them 0 = App's ROM, and 1 = App's SD Card.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file to read. Among them 0 = Text File, and 1 = Image.
	 * @param     fileNameSpec will indicate the specific file name to write. If you use it, that means you will specify a certain filename.
	 * @return    TRUE if the cache was written, else false.
	 */
	@SuppressWarnings("unused")
	public static boolean setFileCache(String url, int cacheLocation, Context context, int filetype, String fileNameSpec) throws ErrorMG{
		boolean result = false;
		if(url == null){
			return false;
		}
		//get file name of cache.
		String filename = (fileNameSpec == null ? CommonTool.getMD5Str(url) : fileNameSpec);
		Object content = null;
		//If there is no specific file name parameter, we will rename it by url address, as the readers do.
		if(fileNameSpec == null) {
			switch (filetype) {
			case 0: ;	filename += ".tmp"; break;
			case 1: ;	filename += imageExtension(url); break;
			}
		}
		//Get HttpResponse to HttpGet.
		httpget = new HttpGet(url);
		switch (filetype) { // Filetype 0 = Text File, and 1 = Image file		
					case 0: 	content = HttpTool.get(context, httpget); break;
					case 1: Bitmap bm=HttpTool.getBitmap(context, httpget); content = new BitmapDrawable(bm); break;
		}
		// can not write no data into cache
		if (isWriteCacheForJsonData(content, filetype)) {
			// For images this runs even when the bitmap came back null, because the BitmapDrawable
			// wrapper is never null; the null bitmap itself is skipped by writeBitmap2ImageFile,
			// yet the method still returns true.
			write2CacheFile(cacheLocation, filename, content, context, filetype);
			result = true;
		}
		return result;
	}
	
	/**
	 * Get cache only from local, without any network request.
	 * @param     url is the url of web resorce.
	 * @param     cacheLocation is the file cached location, among them 0 = App's ROM, and 1 = App's SD Card.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file to read. Among them 0 = Text File, and 1 = Image.
	 * @param     fileNameSpec will indicate the specific file name to read. If you use it, that means you will specify a certain filename.
	 * @return    the local cache content, or null if there is none.
	 */
	@SuppressWarnings("unused")
	public static Object getFileCacheOnlyFromLocal(String url, int cacheLocation, Context context, int filetype, String fileNameSpec) throws Exception{
		// Never touches the network and ignores the file age; returns null when no file exists or
		// reading fails.
		if(url == null){
			return null;
		}
		//get file name of cache.
		String filename = (fileNameSpec == null ? CommonTool.getMD5Str(url) : fileNameSpec);
		Object content = null;
		if(filename != null){
			//If there is no specific file name parameter, we will rename it by url address.
			if(fileNameSpec == null) {
				switch (filetype) {
				case 0: ;	filename += ".tmp"; break;
				case 1: ;	filename += imageExtension(url); break;
				}
			}
			File cacheFile = getCacheFile(cacheLocation, filename, context, filetype);
			if(cacheFile != null && cacheFile.exists()){	//if cache is exited
				content = readCacheFile(cacheLocation, filename, context, filetype);
			}
		}
		return content;
	}
	
	/**
	 * Get cache from local if it exists, regardless of its age; else get contents from network and write them into local cache.
	 * @param     url is the url of web resorce.
	 * @param     cacheLocation is the file cached location, among them 0 = App's ROM, and 1 = App's SD Card.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file to read. Among them 0 = Text File, and 1 = Image.
	 * @param     fileNameSpec will indicate the specific file name to read. If you use it, that means you will specify a certain filename.
	 * @return    local cache or network content, the value maybe will be null. 
	 */
	@SuppressWarnings("unused")
	public static Object getFileCacheFromLocalElseNetwork(String url, int cacheLocation, Context context, int filetype, String fileNameSpec) throws Exception{
		if(url == null){
			return null;
		}
		//get file name of cache.
		String filename = (fileNameSpec == null ? CommonTool.getMD5Str(url) : fileNameSpec);
		Object content = null;
		if(filename != null){
			//If there is no specific file name parameter, we will rename it by url address.
			if(fileNameSpec == null) {
				switch (filetype) {
				case 0: ;	filename += ".tmp"; break;
				case 1: ;	filename += imageExtension(url); break;
				}
			}
			File cacheFile = getCacheFile(cacheLocation, filename, context, filetype);
			if(cacheFile != null && cacheFile.exists()){	//if cache is exited
				// An existing file is returned whatever its age; only a missing file triggers a
				// fetch.
				content = readCacheFile(cacheLocation, filename, context, filetype);
			} else {	//if cache is not exited, then got contents refreshed from server.
				//Get HttpResponse to HttpGet.
				httpget = new HttpGet(url);
				switch (filetype) { // Filetype 0 is Text File, and 1 is Image file
					case 0: content = HttpTool.get(context, httpget); break;
					case 1: Bitmap bm=HttpTool.getBitmap(context, httpget); content = new BitmapDrawable(bm); break;
				}
				// Content that fails the filter is still returned to the caller, only not cached.
				if(isWriteCacheForJsonData(content, filetype)){
					write2CacheFile(cacheLocation, filename, content, context, filetype);
				} //can not write no data into cache
				return content;
			}
		}
		return content;
	}
	
	/**
	 * 5) Get cache from local directly or update new cache from internet then save into local for read operation.
	 *    by cacheHours selection and cacheLocation selection.
	 * @param     url is the url of web resorce.
	 * @param     cacheHours is the effective time from last modification to now for file cached, unit is hour.
	 * @param     cacheLocation is the file cached location, among them 0 = App's ROM, and 1 = App's SD Card.
	 * @param     context will be used to get form File Dir or others for file operation.
	 * @param     filetype will indicate which type file to read. Among them 0 = Text File, and 1 = Image.
	 * @param     fileNameSpec will indicate the specific file name to read. If you use it, that means you will specify a certain filename.
	 * @param     isReadCache will indicate if this operation will read cache from local ROM or just update file cache and save into ROM. Among them 0 = write cache, and 1= read cache if it is exited.
	 * @return    the cached or refreshed content, maybe null
	 */
	@SuppressWarnings("unused")
	public static Object getUpdatedFileCache(String url, int cacheHours, int cacheLocation, Context context, int filetype, String fileNameSpec, int isReadCache) throws ErrorMG{
		if(url == null){
			return null;
		}
		// Same hours-to-milliseconds rule as in checkFileCache.
		long cacheTimeLong = cacheHours * 3600000L;
		//get file name of cache.
		String filename = (fileNameSpec == null ? CommonTool.getMD5Str(url) : fileNameSpec);
		Object content = null;
		if(filename != null){
			//If there is no specific file name parameter, we will rename it by url address.
			if(fileNameSpec == null) {
				switch (filetype) {
				case 0: ;	filename += ".tmp"; break;
				case 1: ;	filename += imageExtension(url); break;
				}
			}
			// The returned type depends on the path: a read from disk yields a String or Bitmap, a
			// network fetch yields a String or BitmapDrawable, so callers must accept both image
			// types.
			if (isReadCache == 1) {
				File cacheFile = getCacheFile(cacheLocation, filename, context, filetype);
				if(cacheFile != null && cacheFile.exists()){	//if cache is exited
					//get cache file last modified time for judge if the cache file could be read.
					long fileCacheLMT = readFileLastModifiedTime(cacheLocation, filename, context, filetype);
					//get now time in Millis seconds.
					long curTimeLong = System.currentTimeMillis();
					//judge now Date Time to Cache file Last Modified Time, the different value to compare cacheTimeLong.
					if(curTimeLong - fileCacheLMT < cacheTimeLong){	//if now time less than cache file effective date
						content = readCacheFile(cacheLocation, filename, context, filetype);	//read cache directly
						return content;
					} else {	//else is time out, then refresh.
						//Get HttpResponse to HttpGet.
						httpget = new HttpGet(url);
						switch (filetype) { // Filetype 0 is Text File, and 1 is Image file
							case 0: content = HttpTool.get(context, httpget); break;
							case 1: Bitmap bm=HttpTool.getBitmap(context, httpget); content = new BitmapDrawable(bm); break;
						}
						// can not write no data into cache
						if (isWriteCacheForJsonData(content, filetype)) {
							write2CacheFile(cacheLocation, filename, content, context, filetype);
						}
						return content;
					}
				} else {	//if cache is not exited, return contect refreshed.
					//Get HttpResponse to HttpGet.
					httpget = new HttpGet(url);
					switch (filetype) { // Filetype 0 is Text File, and 1 is Image file
						case 0: content = HttpTool.get(context, httpget); break;
						case 1: Bitmap bm=HttpTool.getBitmap(context, httpget); content = new BitmapDrawable(bm); break;
					}
					// can not write no data into cache
					if (isWriteCacheForJsonData(content, filetype)) {
						write2CacheFile(cacheLocation, filename, content, context, filetype);
					}
					return content;
				}
			} else if (isReadCache == 0){
				//Get HttpResponse to HttpGet.
				httpget = new HttpGet(url);
				// isReadCache 0 always fetches and overwrites, skipping both the existence and the
				// age check.
				switch (filetype) { // Filetype 0 is Text File, and 1 is Image file
					case 0: content = HttpTool.get(context, httpget); break;
					case 1: Bitmap bm=HttpTool.getBitmap(context, httpget); content = new BitmapDrawable(bm); break;
				}
				// can not write no data into cache
				if (isWriteCacheForJsonData(content, filetype)) {
					write2CacheFile(cacheLocation, filename, content, context, filetype);
				}
				return content;
			}
		}
		// Reached for isReadCache values other than 0 and 1, or a null file name; no fetch is
		// made.
		return null;
	}
	
	/**
	 * Write String into Text File by FileName, Charset Type of Encode, and File Content.
	 * @param     file is the File Obj.
	 * @param     fileContent is String type, 
	 * @param     encoding is Charset Type of Encode which will be used on the writing File.
	 */
	public static void writeString2TextFile(File file, String fileContent, String encoding) {
		if (fileContent != null) {
			try {
				FileOutputStream osw = new FileOutputStream(file);
				// The bytes are encoded with the given charset; an unknown name throws
				// UnsupportedEncodingException. All failures are only logged and the method
				// returns normally.
				osw.write(fileContent.getBytes(encoding));
				osw.close();
			} catch (UnsupportedEncodingException e) {
				Log.e(CommonTool.class.getName(),e.getMessage(), e);
			} catch (FileNotFoundException e) {
				Log.e(CommonTool.class.getName(),e.getMessage(), e);
			} catch (IOException e) {
				Log.e(CommonTool.class.getName(),e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Read String from Text File by File Obj, and by File Content then get String value which by Charset Type of Encode.
	 * @param     file is the File Obj.
	 * @param     encoding is Charset Type of Encode which will be used on the reading File.
	 * @return    will return File Content, or null on error
	 */
	public static String readTextFile2String(File file, String encoding){
		String fileContent = null;
		try {
			// Any failure, including a missing file or an unknown charset, returns null; an empty
			// file gives an empty string, not null.
			FileInputStream fis = new FileInputStream(file); 
			byte[] fileByte = IOUtils.readStream(fis);
			fileContent = new String(fileByte, encoding);
		} catch (FileNotFoundException e) {
		} catch (Exception ex){
		}
		return fileContent;
	}
	
	/**
	 * Write Bitmap into Image File by File Obj and by Bitmap image value which will be saved into File.
	 * @param     file is the File Obj.
	 * @param     bitmap is the bitmap image.
	 */
	public static void writeBitmap2ImageFile(File file, Bitmap bitmap) {
		if (bitmap != null && file != null) {
			try {
				// judge written image type by file extension, default is jpeg
				String filePath = file.getAbsolutePath().toLowerCase();
				// The format follows the file name: a path ending in png is written as PNG,
				// anything else as JPEG. 100 is the highest JPEG quality; PNG is lossless, and
				// JPEG drops alpha.
				FileOutputStream out = new FileOutputStream(file);
				try {
					if (filePath.lastIndexOf("png") == (filePath.length() - 3)) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);						
					} else {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					}
				} finally {
					out.close();
				}
			} catch (IOException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Read Bitmap from Image File by File Obj, and by Image File Content then get Bitmap image.
	 * @param     file is the File Obj.
	 * @return    will return image bitmap
	 */
	public static Bitmap readImageFile2Bitmap(File file){
		Bitmap bitmap = null;
		if (file != null && file.exists()) {
			// decodeFile returns null for content it cannot decode, so a damaged cache file reads
			// as null.
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		return bitmap;
	}
	
	/** 
	 * Convert a Drawable to Bitmap
	 */  
	public static Bitmap DrawableToBitmap(Drawable drawable) {
        // Bitmap.createBitmap throws for a width or height of zero or less, so the drawable must
        // report a positive intrinsic size; drawables without one report -1. Opaque drawables get
        // RGB_565 at 2 bytes per pixel, others ARGB_8888 at 4 bytes so alpha is kept; a 100x100
        // translucent drawable needs 40000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
		drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);        
		Canvas canvas = new Canvas(bitmap);        
		// Without these bounds the drawable draws into its current bounds, which may be empty, and
		// the bitmap stays blank.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());        
		drawable.draw(canvas);        
		return bitmap;   	          
	}
	
	/**
	 * The extension of an image cache file: ".png" for a url ending in png in any case, such as
	 * "a.PNG", else ".jpg".
	 */
	private static String imageExtension(String url) {
		return url.toLowerCase().lastIndexOf("png") == (url.length() - 3) ? ".png" : ".jpg";
	}

	/**
	 * Check if the content may be written into cache: json data with status code <= 0 or 2, 
	 * or text that is not json, will not be written.
	 * @param  fileContent is Object type for App Cache type file, but maybe String or Bitmap.
	 * @param  fileType will indicate which type file to read. Among them 0 = Text File, and 1 = Image.
	 * return for writable cache isWrited or not, return boolean true or false.
	 */
	public static boolean isWriteCacheForJsonData(Object fileContent, int fileType){
		// Null content is never writable, for either file type.
		boolean result = false;
		if (fileContent != null) {
			if (fileType == 0) {
				// Text content must be a String; any other type throws ClassCastException here.
				// Empty text, a JSON array or plain text fail to parse as an object and give
				// false.
				String dataJson = (String) fileContent;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(dataJson);
					if (jsonObject.has("status")) {
						int status_code = jsonObject.getInt("status");
						// Status 1 and any value above 2 are cached; 0, negatives and 2 are not.
						// For example {"status":3} is written, while {"status":2} and
						// {"status":-1} are not. A status that is not numeric makes getInt throw
						// and ends in the JSONException branch, so it is not cached.
						if (status_code <= 0) { // do not cache
						} else if (status_code == 2){ // do not cache
						} else { //cache only if status = 1 and >2
							result = true;
						}
					} else { // no status, regard as writable
						result = true;
					}
				} catch (JSONException e) { // this means it is not a json format response, and regard as not writable.
					return result;
				}
			} else { // image cache, directly return write cache
				// Images are always accepted once non-null. Network callers wrap every result in a
				// BitmapDrawable, so this branch returns true even when the decoded bitmap was
				// null.
				result = true;
			}
		}
		return result;
	}
}
