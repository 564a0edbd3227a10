/*
 * Reads and writes small cache files in the app's private files directory, checks their age, loads
 * PNGs bundled as assets, lists files by extension and saves bitmaps. WebServiceHelp uses
 * saveTextInfo to cache JSON replies, and fileIsExists with saveImgFile to cache downloaded
 * images. ifFileExpired lets callers decide, by a named criterion, whether a cached file should be
 * refreshed.
 */
package com.example.utilview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 保存文件类
 * 
 */
public class filesHelp {
	/**
	 * SD卡根目录
	 */
	String SDCardRoot = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator;

	/**
	 * 保存文本信息
	 * 
	 */
	public boolean saveTextInfo(String filename, String Text, Context context) {
		// Creates or overwrites the file with the text in the platform default charset. Any
		// failure is rethrown as a RuntimeException with no message or cause, so callers never get
		// false.
		try {
			// ----------------getFileDir 文件路径 -----------------

			File file = new File(context.getFilesDir(), filename);

			// ---------------- 私有文件 ，可读可写----------------------
			FileOutputStream fos = new FileOutputStream(file);
			//写入文件内容
			fos.write(Text.getBytes());
			fos.close();
			return true;
		} catch (Exception e) {
			throw new RuntimeException();
		}
	}

	/**
	 * 取得文本文件的 信息 
	 */
	public String getTxtFileInfo(String filename, Context context) {
		String s = "";
		try {
			// ----------------getFileDir 文件路径 -----------------
			File file = new File(context.getFilesDir(), filename);
			FileInputStream fis = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			// Only the first line is returned. A missing file gives "", while an empty file gives
			// null because readLine returns null at end of stream.
			s = br.readLine();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}

	/**
	 * 文件是 存在  return true;
	 */
	public boolean fileIsExists(String filename, Context context) {
		// Any exception counts as the file not existing.
		boolean iCount = false;
		try {
			File file = new File(context.getFilesDir(), filename);
			if (file.exists()) {
				iCount = true;
			}
		} catch (Exception e) {
		}
		return iCount;
	}
	
	/**
	 * Takes a full path rather than a name under the files directory.
	 */
	public boolean fileIsExists(String path) {
		boolean iCount = false;
		try {
			File file = new File(path);
			if (file.exists()) {
				iCount = true;
			}
		} catch (Exception e) {
		}
		return iCount;
	}
	

	/**
	 * 删除文件
	 */
	public void deleteFile(String filename, Context context) {
		File file = new File(context.getFilesDir(), filename);
		// The result of delete is ignored, so a missing file is not reported.
		file.delete();
	}
	public void deleteFile(String filepath) {
		File file = new File(filepath);
		file.delete();
	}

	/**
	 * 判断文件是否过期
	 * 
	 * @param filename
	 *            文件名称
	 * @param Criteria
	 *            时常
	 * @return Boolean值
	 */
	public boolean ifFileExpired(String filename, String Criteria,
			Context context) {
		// Starts as true, so an unknown Criteria, or an exception during the checks, returns true.
		boolean IfUpFile = true;
		try {
			// ----------------getFileDir 文件路径 -----------------
			File file = new File(context.getFilesDir(), filename);
			@SuppressWarnings("deprecation")
			Date d = new Date(file.lastModified());
			Date n = new Date();

			// A missing file returns false for every Criteria.
			if (!file.exists()) {
				IfUpFile = false;
			} else if ("day".equals(Criteria)) {
				// ----------------最后修改日期 -----------------
				// 文件保存不到7天则仍可用
				if ((n.getTime() - d.getTime()) / (24 * 3600 * 1000) < 7) {
					// Whole days are counted by integer division: a file 6 days 23 hours old gives
					// 6 and stays true, while one 7 days old gives false.
					IfUpFile = true;
				} else {
					System.out.println("文件更新");
					IfUpFile = false;
				}
			} else if ("hour".equals(Criteria)) {
				// ----------------------时间-----------------------------
				String s1 = d.toString();
				// Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so token 3 is the
				// time and its first part is the hour of the last write.
				String hou = s1.split(" ")[3];
				int dh = Integer.valueOf(hou.split(":")[0]);
				@SuppressWarnings("deprecation")
				int nh = n.getHours();
				// True once the hour has changed or an hour has passed. Written at 10:50 and
				// checked at 11:10 gives true; written at 10:05 and checked at 10:40 gives false.
				if (dh != nh || n.getTime() - d.getTime() >= 3600 * 1000) {
					IfUpFile = true;
				} else {
					IfUpFile = false;
				}
			} else if ("date".equals(Criteria)) {
				// ----------------------天-----------------------------
				String s1 = d.toString();
				// Token 2 is the day of the month. The result is true when it differs from today's
				// or when a full day has passed.
				int dd = Integer.valueOf(s1.split(" ")[2]);
				@SuppressWarnings("deprecation")
				int nd = n.getDate();
				if (dd != nd || n.getTime() - d.getTime() >= 24 * 3600 * 1000) {
					IfUpFile = true;
				} else {
					IfUpFile = false;
				}
			} else if ("minutes".equals(Criteria)) {
				// ----------------------分钟-----------------------------
				String s1 = d.toString();
				String minu = s1.split(" ")[3];
				int dm = Integer.valueOf(minu.split(":")[1]);
				int dh = Integer.valueOf(minu.split(":")[0]);
				int nm = n.getMinutes();
				@SuppressWarnings("deprecation")
				int nh = n.getHours();
				// True when more than five minutes have passed within the same hour, or when the
				// hour differs. Written at 10:02 and checked at 10:09 gives 7 and true; checked at
				// 10:06 gives 4 and false.
				if (nm - dm > 5 || dh != nh) {
					IfUpFile = true;
				} else {
					IfUpFile = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return IfUpFile;
	}

	/**
	 * 判断图片是否存在
	 * 
	 */
	public boolean imgIsExists(String filename, Context context) {
		boolean iCount = false;
		try {
			// Looks the PNG up as a class-path resource under /assets/, not through the context.
			// The stream is opened only to test for it, then closed.
			InputStream abpath = getClass().getResourceAsStream(
					"/assets/" + filename + ".png");
			if (abpath != null) {
				iCount = true;
				abpath.close();
			}
		} catch (Exception e) {
		}
		return iCount;
	}

	/**
	 * 读取图片
	 * 
	 * @return
	 */
	public Bitmap getImgDir(Context context, String userId) {
		Bitmap bitExit;
		try {
			InputStream abpath = getClass().getResourceAsStream(
					"/assets/" + userId + ".png");
			// A missing resource ends in the catch, which returns null.
			bitExit = BitmapFactory.decodeStream(abpath);
			abpath.close();
		} catch (Exception e) {
			e.printStackTrace();
			bitExit = null;
		}
		return bitExit;
	}

	/**
	 * 获取文件路径下面的文件
	 * 
	 * @param Path
	 *            要读取的文件夹路径。
	 * @param Extension
	 *            读取的文件的扩展名。 如：.txt。
	 * @param IsIterative
	 *            是否进行
	 * @return
	 */
	public List<String> GetFiles(String Path, String Extension,
			boolean IsIterative) {
		{
			List<String> lstFile = new ArrayList<String>();
			// Creates an upk directory under the external storage root as a side effect of every
			// call, recursive ones included.
			isDirExist("upk");
			// Path must be a readable directory; otherwise listFiles returns null and the loop
			// below throws NullPointerException.
			File[] files = new File(Path).listFiles();

			// Subdirectories are descended only when IsIterative is set and the path contains no
			// "/.", which skips hidden folders and everything beneath them.
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isFile()) {
					// Matches by suffix: with Extension ".txt", the last four characters of
					// "/sdcard/a/b.txt" equal it, so the path is added.
					if (f.getPath()
							.substring(
									f.getPath().length() - Extension.length())
							.equals(Extension)) // 判断扩展名
						lstFile.add(f.getPath());
				} else if (IsIterative && f.isDirectory()
						&& f.getPath().indexOf("/.") == -1)
					lstFile.addAll(GetFiles(f.getPath(), Extension, IsIterative));
			}

			return lstFile;
		}
	}

	// 保存图片文件
	public void saveImgFile(Context context, Bitmap bm, String fileName,
			String filePath) throws IOException {
		String dirStr = context.getFilesDir().toString();
		File dirFile = new File(dirStr);
		// 检测目录是否存在
		if (!dirFile.exists()) {
			dirFile.mkdir();// 目录不存在的情况下，创建目录。
		}
		// The file goes at the files-directory string with fileName appended as given, and is
		// overwritten if present. JPEG is used when the name contains .jpg anywhere and PNG
		// otherwise; PNG ignores the quality value 80.
		File myCaptureFile = new File(dirStr + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		if (fileName.contains(".jpg")) {
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		} else {
			bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
		}
		bos.flush();
		bos.close();
	}

	/**
	 * 是否存在，不存在则创建
	 */
	public void isDirExist(String dir) {
		// mkdir creates only the last level, so dir must not need missing parent directories.
		File file = new File(SDCardRoot + dir + File.separator);
		if (!file.exists()) {
			file.mkdir();
		}

	}

}
