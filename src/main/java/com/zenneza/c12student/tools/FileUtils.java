/*
 * Builds the app's storage paths, creates their folders, and offers small helpers for copying,
 * deleting and random naming. Most paths start from getSDPath, which gives null unless external
 * storage is mounted and writable. getAppDir adds the root folder, each folder getter adds one
 * subfolder, and each path getter joins a name to a folder getter's result, so a null reaches
 * every caller and each getter creates the folders on its way. Skin files instead sit in the app's
 * internal files directory and need a Context. All methods are static; the only mutable state is
 * SKIN_DATA_DIR and the shared Random.
 */
package com.zenneza.c12student.tools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class FileUtils {

	/**
	 * Joined to the files directory path with no separator, so it must keep its leading slash;
	 * changing it moves skin and skin-temp files together.
	 */
	public static String SKIN_DATA_DIR = "/skinData";

	public static final String APP_ROOT_DIR_NAME = "C12Student";

	public static final String APP_LOG_DIR_NAME = "Log";

	public static final String APP_DOWN_DIR_NAME = "Down";

	public static final String APP_RINGDOWN_DIR_NAME = "RingDown";

	public static final String APP_VIDEO_DIR_NAME = "VideoDown";

	public static final String APP_TEMP_DIR_NAME = "Temp";

	/**
	 * The leading dot, as in .NotifyCache, hides the folder from plain directory listings.
	 */
	public static final String APP_TEMP_DIR_DOWN = ".DTemp";

	public static final String APP_RECORD_DIR_NAME = "Record";
	public static final String APP_VIDEO_RECORD_DIR_NAME = "VideoRecord";

	public static final String APP_IMAGE_DIR_NAME = "Image";
	public static final String APP_IMAGECACHE_DIR_NAME = "ImageCache";

	public static final String APP_LRC_DIR_NAME = "lrc";

	public static final String APP_TEMP_DIR_NOTIFY_IMG = ".NotifyCache";

	/**
	 * Returns filesDir/skinData/skin<id>.skin, e.g. skinId 3 gives .../skinData/skin3.skin;
	 * getSkinTempPath uses the same folder with .tmp.
	 */
	public static String getSkinPath(Context context,int skinId){
		String fileName = "skin"+skinId+".skin";
		String skinPathRoot = context.getFilesDir().getAbsolutePath() + SKIN_DATA_DIR;
		File skinDir = new File(skinPathRoot);
		if(!skinDir.exists() || !skinDir.isDirectory()){
			// mkdir creates only the last level and its result is ignored, so the path is returned
			// whether or not the folder was made.
			skinDir.mkdir();
		}
		return skinPathRoot + File.separator + fileName;
	}

	public static String getSkinTempPath(Context context,int skinId){
		String fileName = "skin"+skinId+".tmp";
		String skinPathRoot = context.getFilesDir().getAbsolutePath() + SKIN_DATA_DIR;
		File skinDir = new File(skinPathRoot);
		if(!skinDir.exists() || !skinDir.isDirectory()){
			skinDir.mkdir();
		}
		return skinPathRoot + File.separator + fileName;
	}

	/**
	 * Creates only the root and Image folders; every other folder appears on the first call of its
	 * own getter.
	 */
	public static void createAllDirIfNotExists(){
		getAppDir();
		getImageDir();
	}

	public static String getAppDir(){
		String appDir = null;
		// Null here means no usable external storage, and then every folder getter built on this
		// method returns null too.
		String sdPath = FileUtils.getSDPath();
		if(sdPath != null){
			appDir = sdPath + File.separator + APP_ROOT_DIR_NAME;
			File fdir = new File(appDir);
			if(!fdir.exists()){
				// mkdirs also builds missing parents; its result is ignored, so callers get the
				// path whether or not the folder now exists.
				fdir.mkdirs();
			}
		}

		return appDir;
	}

	/**
	 * With versionName "1.2" the result is the app root plus a file name ending in _V1.2.apk;
	 * without storage it is null.
	 */
	public static String getAppUpdatePath(String versionName){
		String appDir = getAppDir();
		if(appDir != null){
			appDir = appDir + File.separator + "TienalMusic_V" + versionName + ".apk";
		}

		return appDir;
	}

	public static String getDownLoadDir(){
		String downLoadDir = null;
		String appDir = getAppDir();
		if(appDir != null){
			downLoadDir =  appDir + File.separator + APP_DOWN_DIR_NAME;

			File fdir = new File(downLoadDir);
			if(!fdir.exists()){
				// The only folder getter that logs a failed mkdirs; it still returns the path.
				if(!fdir.mkdirs()){
					Log.e("FileUtils","fdir.mkdirs failed");
				}
			}
		}

		return downLoadDir;
	}

	public static String getDownTempDir(){
		String downLoadDir = null;
		String appDir = getAppDir();
		if(appDir != null){
			downLoadDir =  appDir + File.separator + APP_TEMP_DIR_DOWN;

			File fdir = new File(downLoadDir);
			if(!fdir.exists()){
				fdir.mkdirs();
			}
		}

		return downLoadDir;
	}

	public static String getRingDownLoadDir(){
		String downLoadDir = null;
		String appDir = getAppDir();
		if(appDir != null){
			downLoadDir =  appDir + File.separator + APP_RINGDOWN_DIR_NAME;

			File fdir = new File(downLoadDir);
			if(!fdir.exists()){
				fdir.mkdirs();
			}
		}

		return downLoadDir;
	}

	public static String getVideoDownLoadDir(){
		String downLoadDir = null;
		String appDir = getAppDir();
		if(appDir != null){
			downLoadDir =  appDir + File.separator + APP_VIDEO_DIR_NAME;

			File fdir = new File(downLoadDir);
			if(!fdir.exists()){
				fdir.mkdirs();
			}
		}

		return downLoadDir;
	}

	public static String getTempDir(){
		String tempDir = null;
		String appDir = getAppDir();
		if(appDir != null){
			tempDir =  appDir + File.separator + APP_TEMP_DIR_NAME;

			File fdir = new File(tempDir);
			if(!fdir.exists()){
				fdir.mkdirs();
			}
		}

		return tempDir;
	}

	public static String getImageDir(){
		String path = null;
		String appDir = getAppDir();
		if(appDir != null){
			path =  appDir + File.separator + APP_IMAGE_DIR_NAME;

			File fdir = new File(path);
			if(!fdir.exists()){
				fdir.mkdirs();
			}
		}

		return path;
	}

	public static String getImageCacheDir(){
		String path = null;
		String appDir = getAppDir();
		if(appDir != null){
			path =  appDir + File.separator + APP_IMAGECACHE_DIR_NAME;

			File fdir = new File(path);
			if(!fdir.exists()){
				fdir.mkdirs();
			}
		}

		return path;
	}

	public static String getLrcDir(){
		String path = null;
		String appDir = getAppDir();
		if(appDir != null){
			path =  appDir + File.separator + APP_LRC_DIR_NAME;

			File fdir = new File(path);
			if(!fdir.exists()){
				fdir.mkdirs();
			}
		}

		return path;
	}

	public static String getLrcFilePath(String lrcName){
		String path = getLrcDir();
		if(path != null){
			path = path + File.separator + lrcName;
		}
		return path;
	}

	public static String getLogDir(){
		String downLoadDir = null;
		String appDir = getAppDir();
		if(appDir != null){
			downLoadDir =  appDir + File.separator + APP_LOG_DIR_NAME;

			File fdir = new File(downLoadDir);
			if(!fdir.exists()){
				fdir.mkdirs();
			}
		}

		return downLoadDir;
	}

	public static String getLogFilePath(String logName){
		String logDir = getLogDir();
		if(logDir != null){
			logDir = logDir + File.separator + logName;
		}
		return logDir;
	}

	public static String getRecordDir(){
		String downLoadDir = null;
		String appDir = getAppDir();
		if(appDir != null){
			downLoadDir =  appDir + File.separator + APP_RECORD_DIR_NAME;

			File fdir = new File(downLoadDir);
			// Unlike most folder getters, this also calls mkdirs when the name exists but is not a
			// directory; getVideoRecordDir does the same.
			if(!fdir.exists() || !fdir.isDirectory()){
				fdir.mkdirs();
			}
		}

		return downLoadDir;
	}

	public static String getRecordPath(String fileName){
		String recordDir = getRecordDir();
		if(recordDir != null){
			recordDir = recordDir + File.separator + fileName;
		}
		return recordDir;
	}

	public static String getVideoRecordDir(){
		String downLoadDir = null;
		String appDir = getAppDir();
		if(appDir != null){
			downLoadDir =  appDir + File.separator + APP_VIDEO_RECORD_DIR_NAME;

			File fdir = new File(downLoadDir);
			if(!fdir.exists() || !fdir.isDirectory()){
				fdir.mkdirs();
			}
		}

		return downLoadDir;
	}

	public static String getVideoRecordPath(String fileName){
		String recordDir = getVideoRecordDir();
		if(recordDir != null){
			recordDir = recordDir + File.separator + fileName;
		}
		return recordDir;
	}

	public static String createNewRecordPath(){
		// The name is 14 digits from year to second, so two recordings started in the same second
		// get the same path; it ends in .amr here and .mp4 in createNewVideoRecordPath.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = dateFormat.format(new Date()) + ".amr";
		return getRecordPath(fileName);
	}

	public static String createNewVideoRecordPath(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = dateFormat.format(new Date()) + ".mp4";
		return getVideoRecordPath(fileName);
	}

	public static String getImagePath(String name){
		String imagePath = null;
		String imageDir = getImageDir();
		if(imageDir != null){
			imagePath = imageDir + File.separator + name;
		}

		return imagePath;
	}

	public static String getTempPath(String name){
		String tempPath = null;
		String tempDir = getTempDir();
		if(tempDir != null){
			tempPath = tempDir + File.separator + name;
		}

		return tempPath;
	}

	public static String getDownLoadPath(String fileName){
		String path = null;
		String downloadDir = getDownLoadDir();
		if(downloadDir != null){
			path = downloadDir + File.separator + fileName;
		}
		return path;
	}

	public static String getRingDownLoadPath(String fileName){
		String path = null;
		String downloadDir = getRingDownLoadDir();
		if(downloadDir != null){
			path = downloadDir + File.separator + fileName;
		}
		return path;
	}

	public static String getVideoDownLoadPath(String fileName){
		String path = null;
		String downloadDir = getVideoDownLoadDir();
		if(downloadDir != null){
			path = downloadDir + File.separator + fileName;
		}
		return path;
	}

	public static String getSDPath() {
		// A card that is mounted but not writable also gives null, so callers see the same result
		// as when no card is present.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		File sdDir = null;
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}

		if (sdDir != null && sdDir.canWrite()) {
			return sdDir.toString();
		} else {
			return null;
		}
	}

	/**
	 * 72 characters with the ten digits listed twice, so each digit is drawn with chance 2/72 and
	 * each letter with 1/72.
	 */
	private static char numbersAndLetters[] = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	/**
	 * One generator shared by every randomString call.
	 */
	private static Random randGen = new Random();

	/**
	 * The timestamp is 17 characters long. For length 20, six random characters follow it. Up to
	 * 14, only the timestamp is returned.
	 */
	public static String randomFileName(int length) {
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HHmmss");
		String filename = sfd.format(new Date());
		if (length > 14) {
			filename = filename + randomString(length - 14);
		}
		return filename;
	}

	/**
	 * Creates an empty file in Temp named with 10 random characters plus ".tmp". Returns null when
	 * there is no Temp directory or 50 such names in a row are already taken.
	 */
	public static File createDownTempFile(int threadId) throws IOException{
		String tempPath = getTempDir();
		if(tempPath != null){
			for(int i = 0; i < 50; i ++){
				File newfile = new File(tempPath + File.separator + randomString(10) + ".tmp");
				if(!newfile.exists()){
					newfile.createNewFile();
					return newfile;
				}
			}
		}

		return null;
	}

	public static String randomString(int length) {
		// Zero or a negative length gives null, not an empty string.
		if (length < 1) {
			return null;
		}
		char[] randBuffer = new char[length];
		for (int i = 0; i < randBuffer.length; i++) {
			randBuffer[i] = numbersAndLetters[randGen.nextInt(numbersAndLetters.length)];
		}
		return new String(randBuffer);
	}

	public static String getLrcPath(String musicId){
		// musicId 42 gives Temp/42.lrc; without storage getTempPath gives null, isEmpty treats it
		// as empty, and this returns null.
		String tempPath = getTempPath(musicId);
		if(!TextUtils.isEmpty(tempPath)){
			tempPath += ".lrc";
		}else{
			tempPath = null;
		}
		return tempPath;
	}

	private static String getNotifyImageCacheDir(){
		String path = null;
		String appDir = getAppDir();
		if(appDir != null){
			path =  appDir + File.separator + APP_TEMP_DIR_NOTIFY_IMG;

			File fdir = new File(path);
			if(!fdir.exists()){
				fdir.mkdirs();
			}
		}

		return path;
	}

	public static String getNotifyImageCachePath(String name){
		String path = null;
		String dir = getNotifyImageCacheDir();
		if(dir != null){
			// The .t suffix is added here, so callers pass the bare name.
			path = dir + File.separator + name + ".t";
		}
		return path;
	}

	public static void deleteNotifyImageCache(int fileMax){
		String path = getNotifyImageCacheDir();
		if(path != null){
			File fileDir = new File(path);
			File[] fileList = fileDir.listFiles();
			// Once the folder holds more than fileMax entries, all of them are deleted, not just
			// the excess: with fileMax 20, 21 files are all removed and 20 are all kept.
			if(fileList != null && fileList.length > fileMax){
				for(File file : fileList){
					file.delete();
				}
			}
		}
	}

	public static boolean exists(String path){
		// A null or empty path counts as absent.
		if(!TextUtils.isEmpty(path)){
			File file = new File(path);
			return file.exists();
		}

		return false;
	}

	/**
	 * Also closes inputStream, so the caller hands over the stream and must not reuse it. newFile
	 * is overwritten in 2 KB chunks; true comes only when the read loop ends, and any exception,
	 * such as a missing parent folder, gives false.
	 */
	public static boolean copyFile(InputStream inputStream,File newFile){
		boolean b = false;
		FileOutputStream fos = null;
		try {

			fos = new FileOutputStream(newFile);
			int byteread = 0;
			byte[] buffer = new byte[2*1024];
			while ((byteread = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, byteread);
			}
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			try {
				if (inputStream != null)
					inputStream.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * 复制单个文件
	 * @param oldfile 原文件
	 * @param newFile 复制后文件
	 */
	public static boolean copyFile(File oldfile,File newFile){
		boolean b = false;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			// A missing source gives false without opening or creating newFile.
			if (oldfile.exists()) { //文件存在时
				fis = new FileInputStream(oldfile);
				fos = new FileOutputStream(newFile);
				int byteread = 0;
				byte[] buffer = new byte[2*1024];
				while ((byteread = fis.read(buffer)) != -1) {
					fos.write(buffer, 0, byteread);
				}
				b = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			try {
				if (fis != null)
					fis.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * 通过FileChannel文件通道操作 来复制文件
	 */
	public static boolean fileChannelCopy(File oldFile, File newFile) {
		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel in = null;
		FileChannel out = null;

		try {
			fi = new FileInputStream(oldFile);
			fo = new FileOutputStream(newFile);
			in = fi.getChannel();// 得到对应的文件通道
			out = fo.getChannel();// 得到对应的文件通道
			// The whole source size is passed to one transferTo call, and true is returned once it
			// finishes without throwing.
			in.transferTo(0, in.size(), out);// 连接两个通道，并且从in通道读取，然后写入out通道
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}finally{
			try {
				if(fi != null){
					fi.close();
				}
				if(in != null){
					in.close();
				}
				if(fo != null){
					fo.close();
				}
				if(out != null){
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 产生文件名
	 */
	public static String randomFileName() {
		SimpleDateFormat sfd = new SimpleDateFormat("yyyyMMddHHmmss");
		return sfd.format(new Date());
	}

	/**
	 * 删除单个文件
	 * @param filePath 文件全路径
	 */
	public static boolean deleteFile(String filePath){
		File file = new File(filePath);
		// A missing file gives false without calling delete.
		return file.exists() ? file.delete() : false;
	}

	/**
	 * 删除目录下的文件，返回删除的总大小
	 */
	public static long deleteDir(String dirPath){
		// Only direct children are handled and the folder itself stays. Each length is added
		// before its delete is tried: files of 100 and 300 bytes give 400.
		long size = 0;
		File dir = new File(dirPath);
		File[] fileList = dir.listFiles();
		if(fileList != null){
			for(File file : fileList){
				size += file.length();
				file.delete();
			}
		}
		return size;
	}

	public static boolean deleteIfIsFile(String path){
		// Network URLs such as http or https addresses are never treated as file paths, so they
		// are left alone and give false, as does an empty path.
		if(!URLUtil.isNetworkUrl(path) && !TextUtils.isEmpty(path)){
			File file = new File(path);
			if(file.exists()){
				return file.delete();
			}
		}
		return false;
	}

}
