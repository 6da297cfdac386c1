/*
 * Writes a theme's image files into one working directory, packs that directory into a zip and
 * manages the folders around it. createDir sets the static dirPath that the background, clock-hand
 * and number-set savers write into. saveThemeFileThumbNail with isThemeFile true then zips
 * dirPath, deletes it and sets createZipEnd. zipPath and orientationName are static results set by
 * zip, checkZipFile and the Point-based savers for other code to read. Each saver erases a bitmap
 * to transparent after compressing it.
 */
package com.galletro.android.gearfit.watchstyler.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Stack;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * The save methods write into dirPath, so createDir must run first. createZipEnd is false after
 * createDir and true once zip(File) has written the archive.
 */
public class FileManager {
	private final static int BUF_SIZE = 8192;
	private static String dirPath;
	private static String thumbPath;
	public static boolean createZipEnd = false;
	public static String zipPath;
	public static String orientationName;
	public static Point getWH(boolean isHor){
		// Screen size for the orientation: 432 by 128 when horizontal, 128 by 432 otherwise.
		return  isHor? new Point(432, 128):new Point(128,432);
	}
	/**
	 * 디렉토리가 없으면 생성한다.
	 */
	public static void checkDir(String path) {
		//path 가져옴
		File f = new File(path);
		//경로에 파일이 존재하지 않을시
		if (!f.exists()){
			//디렉토리 생성
			f.mkdirs();
		}
	}
	/**
	 * 경로를 생성한다.
	 */
	public static void createDir(File path, String themeTitle) {
		createZipEnd = false;
		// Every saver writes relative to this path, so it holds until the next createDir call.
		dirPath = path + "/" + themeTitle + "/";
		checkDir(dirPath);
	}

	/**
	 * 저장된 배경을 파일로 만든다.
	 */
	public static void saveThemeFileBackground(Bitmap bmp,String name){
		try {
			FileOutputStream out = new FileOutputStream(new File(dirPath,name));
			// 이미지를 jpg 형식으로 Quality를 75 압축
			bmp.compress(Bitmap.CompressFormat.JPEG, 75, out);
			// The caller's bitmap is cleared once it is written, so it cannot be reused for
			// drawing afterwards.
			bmp.eraseColor(Color.TRANSPARENT);
			out.flush();
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveThemeFileClockHands(Bitmap bmp,String name,Point point,boolean isHor){
		orientationName =  isHor?"horizontal":"vertical";
		Rect r = new Rect();
		// This is the gap that would centre the bitmap across 432 pixels, and point.x or point.y
		// is compared with it to pick the canvas. A 100-wide hand gives 166.
		int left = (432 - bmp.getWidth()) / 2;
		if(isHor){
			if(left == point.x){
				r.set(0,0,128,128);
			} else if( left > point.x){
				// A position left of centre shrinks the canvas width by twice the offset, so
				// point.x 100 gives a 232-wide canvas with the cell at 0.
				r.set(0,0,432 - (point.x *2),128);
			} else{
				// For a position right of centre, width 100 and point.x 200 give right = 432 -
				// (432 - 300) * 2 = 168, so the 128 cell spans 40 to 168.
				int right = (432 - ((432 - ( point.x + bmp.getWidth())) * 2));
				r.set(right - 128,0,right,128);
			}
		} else{
			if(left == point.y){
				r.set(0,0,128,128);
			} else if(left > point.y){
				r.set(0,0,128,432 - (point.y * 2));
			} else{
				int bottom = (432 - ((432 - ( point.y + bmp.getHeight())) * 2));
				r.set(0,bottom - 128,128,bottom);
			}
		}
		saveThemeFileClockHands(bmp,name,r);
	}
	/**
	 * 저장된 시분초바늘을 파일로 만든다.
	 */
	public static void saveThemeFileClockHands(Bitmap bmp,String name,Rect r){
		Matrix matrix = new Matrix();
		// The canvas size is r.right by r.bottom, while r.left and r.top only place the drawing.
		Bitmap b = Bitmap.createBitmap(r.right, r.bottom, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.setDensity(Bitmap.DENSITY_NONE);
		for(int idx = 0; idx < 60 ; ++idx){
			// Frame idx is turned 6 * idx degrees about the bitmap's centre, so the 60 frames
			// cover 0 to 354 degrees.
			matrix.setRotate(6*idx,bmp.getWidth()/2, bmp.getHeight()/2);
			Bitmap created = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			// A rotated bitmap grows, so half of its growth beyond 128 is subtracted to keep its
			// centre on the 128 cell at r.left, r.top.
			canvas.drawBitmap(created, (r.left - (created.getWidth()-128)/2), (r.top - (created.getHeight()-128)/2), new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG));
			try {
				// The frames are saved as name0.png through name59.png.
				FileOutputStream out = new FileOutputStream(new File(dirPath, name + idx + ".png"));
				// 이미지를 PNG 형식으로 Quality를 100로 압축
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
				// The shared canvas is cleared after each save; without this, every frame would
				// also hold all the earlier hands.
				b.eraseColor(Color.TRANSPARENT);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public static void saveThemeFileNumberSet(Bitmap bmp,String name,Point point,boolean isHor){
		orientationName =  isHor?"horizontal":"vertical";
		Rect r = new Rect();
		Point wh = getWH(isHor);
		int wG = (wh.x - bmp.getWidth()) / 2;
		int hG =  (wh.y - bmp.getHeight()) / 2;
		int left;
		int right;
		int top;
		int bottom;
		// Each axis is handled on its own against its centred gap. Equal gives a canvas the size
		// of the bitmap, smaller shrinks the canvas by twice the offset with the bitmap at 0, and
		// larger mirrors the far margin.
		if(wG == point.x){
			left = 0;
			right = bmp.getWidth();
		} else if( wG > point.x){
			left = 0;
			right =  wh.x -  point.x * 2;
		} else {
			// In the horizontal case with width 100 and point.x 200, left is first 432 - 300 =
			// 132, right becomes 432 - 264 = 168, and then left is 168 - 100 = 68.
			left =  wh.x -  (point.x + bmp.getWidth());
			right = (wh.x - (left * 2));
			left = right - bmp.getWidth();
		}
		if(hG == point.y){
			top = 0;
			bottom = bmp.getHeight();
		} else if( hG > point.y){
			top = 0;
			bottom =  ( wh.y - point.y* 2);
		} else {
			top =  wh.y -  (point.y + bmp.getHeight());
			bottom = (wh.y - (top*2));
			top = bottom - bmp.getHeight();
		}
		r.set(left,top,right,bottom);
		saveThemeFileNumberSet(bmp,name,r);
	}
	/**
	 * 숫자 이미지를 파일로 만든다.
	 */
	public static void saveThemeFileNumberSet(Bitmap bmp,String name,Rect r){	//right 가 canvas width , bottom height
		// Here r.right and r.bottom give the canvas size, and r.left and r.top give where bmp is
		// drawn. Unlike the background saver, this erases only the canvas and not bmp.
		Bitmap b = Bitmap.createBitmap(r.right, r.bottom, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.setDensity(Bitmap.DENSITY_NONE);
		canvas.drawBitmap(bmp,r.left,r.top,new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG));
		try {
			FileOutputStream out = new FileOutputStream(new File(dirPath, name));
			// 이미지를 PNG 형식으로 Quality를 100로 압축
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			b.eraseColor(Color.TRANSPARENT);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * When isThemeFile is true, the file goes straight into path and then the theme directory is
	 * zipped. Otherwise it goes into the ThumbNail folder.
	 */
	public static void saveThemeFileThumbNail(File path,Bitmap bmp,String name,boolean isThemeFile){
		String savePath;
		if(isThemeFile){
			// Theme thumbnails go into path itself rather than into dirPath, so they sit outside
			// the archive built next.
			savePath = path.toString();
		} else{
			savePath = path + "/ThumbNail/";
			FileManager.checkDir(savePath);
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(savePath, name));
			// 이미지를 jpg 형식으로 Quality를 75로 압축
			bmp.compress(Bitmap.CompressFormat.JPEG, 75, out);
			bmp.eraseColor(Color.TRANSPARENT);
			out.flush();
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		if(isThemeFile) {
			// Zipping must come last, because it archives dirPath and then deletes it.
			zip(new File(dirPath));
		}
	}
	/**
	 * 파일 제거
	 */
	public static void deleteFiles(File file) {
		//파일이 존재하고 디렉토리일 경우,
		if (file.exists() && file.isDirectory()) {
			//안에 파일 리스트
			if (file.list().length > 0) {    //파일이 존재하는경우
				//File 제거
				for (File childFile : file.listFiles()) {
					// Children are deleted first because a directory must be empty before delete
					// succeeds; delete failures are ignored.
					deleteFiles(childFile);
				}
				//제거 후 디렉토리 제거
				file.delete();
			} else {    //파일이 없는경우
				//File 제거
				file.delete();
			}
		} else {
			//디렉토리가 아니면 제거
			file.delete();
		}
	}
	/**
	 * 썸네일파일 삭제
	 */
	public static void deleteThumbFile(File path,String themeTitle) {

		File file =  new File(path +"/ThumbNail/", themeTitle);
		FileManager.deleteFiles(file);
	}
	public static boolean checkZipFile(File path,String themeTitle,boolean isHor){
		boolean createFinish = false;
		File zip = new File(path,themeTitle+".zip");
		if(zip.exists()) {
			// orientationName and zipPath are set only when the archive exists; otherwise they
			// keep their earlier values.
			orientationName = isHor?"horizontal":"vertical";
			zipPath = zip.getAbsolutePath();
			createFinish = true;
		}
		return createFinish;
	}
	public static void zip(File path){
		// The archive sits beside the directory and is named after it. Its path is stored in
		// zipPath.
		File zipFile = new File(path.getParentFile(), path.getName()+".zip");
		zipPath = zipFile.getAbsolutePath();
		try {
			if(zipFile.exists()){
				zipFile.createNewFile();
			}
			zip(path, new FileOutputStream(zipFile),Charset.defaultCharset().name(),false);
		} catch (IOException e) {
			// The theme's files stay and the zip is not marked finished.
			e.printStackTrace();
			return;
		}
		// This is reached only after a complete write, so the source directory is removed only
		// once the archive holds it.
		deleteFiles(path);
		createZipEnd = true;
	}
	public static void zip(File src, OutputStream os, String charsetName, boolean includeRoot) throws IOException {
		ZipArchiveOutputStream zos = new ZipArchiveOutputStream(os);
		zos.setEncoding(charsetName);
		try {
			File contentDir;
			byte[] buf = new byte[BUF_SIZE];
			Stack<File> stack = new Stack<File>();
			if (src.isDirectory()) {
				// With includeRoot false, entries are named relative to src, so the archive has no
				// top folder and dir/a.png becomes a.png.
				if (includeRoot) {
					stack.push(src);
					contentDir = src.getParentFile();
				} else {
					File[] fs = src.listFiles();
					for (int i = 0; i < fs.length; i++) {
						stack.push(fs[i]);
					}
					contentDir = src;
				}
			} else {
				stack.push(src);
				contentDir = src.getParentFile();
			}
			// Directory entries are never written; only files get entries, so empty directories do
			// not appear in the archive.
			while (!stack.isEmpty()) {
				File f = stack.pop();
				String path = toPath(contentDir, f);
				if (!f.isDirectory()) {
					ZipArchiveEntry ze = new ZipArchiveEntry(path);
					zos.putArchiveEntry(ze);
					FileInputStream fis = new FileInputStream(f);
					try {
						int length;
						// Copies until read returns -1, and each entry is closed in finally even
						// if reading fails.
						while ((length = fis.read(buf, 0, buf.length)) >= 0) {
							zos.write(buf, 0, length);
						}
					} finally {
						if (fis != null) fis.close();
						zos.closeArchiveEntry();
					}
				} else {
					File[] fs = f.listFiles();
					for (int i = 0; i < fs.length; i++) {
						// Subdirectories go on top of the stack and files to the bottom, so
						// directories are opened before the files found with them are written.
						if (fs[i].isDirectory()) {
							stack.push(fs[i]);
						} else {
							stack.add(0, fs[i]);
						}
					}
				}
			}
		} finally {
			if (zos != null) zos.close();
		}
	}
	private static String toPath(File root, File dir) {
		String path = dir.getAbsolutePath();
		// Cuts off the root prefix and uses '/' separators, so root /a/b and /a/b/c/d.png give
		// c/d.png; a directory also gets a trailing '/'.
		path = path.substring(root.getAbsolutePath().length()).
				replace(File.separatorChar, '/');
		if (path.startsWith("/")) path = path.substring(1);
		if (dir.isDirectory() && !path.endsWith("/")) path += "/";
		return path;
	}
	public static void deleteZip(File path, String themeTitle) {
		File zipFile =  new File(path, themeTitle+".zip");
		deleteFiles(zipFile);
	}

	public static void deleteZips(File path) {
		for(String title : path.list()){
			// Everything else in path, zip or folder, is deleted, and names are compared ignoring
			// case.
			if(!title.equalsIgnoreCase("ThumbNail") && !title.equalsIgnoreCase("defaultTheme.zip")){
				File zipFile =  new File(path, title);
				Logger.e("zipFile  "+zipFile);
				deleteFiles(zipFile);
			}
		}
	}
	public static boolean copyFile(File srcFile, File destFile) {
		boolean result = false;
		try {
			InputStream in = new FileInputStream(srcFile);
			try {
				// An existing destination is left untouched and the result stays false.
				if (!destFile.exists()) {
					result = copyToFile(in, destFile);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	/**
	 * Writes the whole stream to destFile and replaces it. The input stream is left open for the
	 * caller, and any IOException yields false.
	 */
	public static boolean copyToFile(InputStream inputStream, File destFile) {
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = inputStream.read(buffer)) >= 0) {
					out.write(buffer, 0, bytesRead);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static File getImageFile(Context context, Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };

		if (uri == null) {
			// A null uri falls back to all external images. Sorting by DATE_MODIFIED descending
			// makes the first row the most recently modified one.
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}

		Cursor mCursor = context.getContentResolver()
				.query(uri, projection,
						null, null,
						MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (mCursor == null || mCursor.getCount() < 1) {
			if (mCursor != null) mCursor.close();
			return null; // no cursor or no record
		}
		int column_index = mCursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		mCursor.moveToFirst();

		String path = mCursor.getString(column_index);

		if (mCursor != null) {
			mCursor.close();
		}

		return new File(path);
	}


	public static Uri createSaveCropFile(Context context){
		// Names the temp file tmp_ plus the current milliseconds plus .jpg. It goes under the
		// app's folder on external storage when that is mounted, and otherwise under a temp folder
		// beside the app's cache directory.
		String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		String path;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Android/data/"
					+ context.getPackageName()
					+ "/temp/"+url;
		}
		else{
			path = context.getCacheDir().getParent() + "/temp/" + url;
		}
		File nnn = new File(path);
		// Only the parent folders are created; the file itself is left for whoever writes to the
		// returned Uri.
		nnn.getParentFile().mkdirs();
		Uri uri = Uri.fromFile(new File(path));
		return uri;
	}

}
