/*
 * Helpers for files and paths: reading a file or stream into memory with an optional size cap,
 * joining a name onto an APK's directory, checking external storage state and whether a file
 * exists, and testing or normalizing path strings. Read errors reach the caller as the original
 * exception through sneakyThrow.
 */
package com.mivorio.dev331365.app438468;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class FileUtils {
	/**
	 * A null path gives null; otherwise the bytes, capped as in readStreamBytes, are held in
	 * memory so the file is already closed on return.
	 */
	static ByteArrayInputStream readFileStream(String path, int maxLen) {
		ByteArrayInputStream bais;
		if (path != null) {
			try (FileInputStream fis = new FileInputStream(path)) {
				byte[] bytes = readStreamBytes(fis, maxLen);
				bais = new ByteArrayInputStream(bytes);
			} catch (Throwable e1) {
				throw sneakyThrow(e1);
			}
		} else {
			return null;
		}
		return bais;
	}

	static byte[] readStreamBytes(InputStream is, int maxLen)  {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096 * 2];
			while (true) {
				int amountRead = is.read(buffer);
				if (amountRead == -1)
					break;
				baos.write(buffer, 0, amountRead);
				// The cap is checked only after each whole chunk, so the result can exceed maxLen
				// by up to one buffer; a maxLen of 0 or less reads to the end of the stream.
				if (maxLen > 0 && baos.size() >= maxLen) {
					break;
				}
			}
			return baos.toByteArray();
		} catch (Throwable e){
			throw sneakyThrow(e);
		}

	}
	
    /**
     * Joins fileName onto the directory of apkPath, e.g. "/data/app/x.apk" and "a.mp3" give
     * "/data/app/a.mp3"; a null fileName, or an apkPath with no separator past index 0, gives an
     * empty string.
     */
    public static String resolvePath(String fileName, String apkPath) {
		String targetPath = "";
		
		if (fileName != null) {

			// file URLs are returned unchanged
			if (FileUtils.isFileUrl(fileName)) {
				targetPath = fileName;
			} else {
			
				String apkPathToUse = "";
				if(apkPath != null) {
					int pos = apkPath.lastIndexOf(File.separator);
					if(pos > 0) {
						apkPathToUse = apkPath.substring(0,pos);
					}
				}
				
				if(apkPathToUse != null && apkPathToUse.length() > 0 ) {
						targetPath = apkPathToUse + File.separator + fileName;
				}
			}
		}
		
		return targetPath;
		
	}

	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

    public static boolean isExternalStorageReady() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}
    
	public static boolean fileExists(String fileUrl) {
		if(fileUrl != null && fileUrl.length() > 0) {
			String filePath = fileUrl.replaceFirst("file://", "/");
			File f = new File(filePath);
			return f.exists();
		}
		return false;
	}
	
	public static String withTrailingSeparator(String filePath) {

		if (filePath != null) {
			int loc = filePath.lastIndexOf(File.separatorChar);
			// An empty string is returned unchanged, because lastIndexOf gives -1, which equals
			// its length minus one.
			if (loc != (filePath.length() - 1)) {
				filePath += File.separator;
			}
		} else {
			filePath = File.separator;
		}

		return filePath;
	}
	
	public static boolean isFileUrl(String url) {
		if(url != null && url.length() > 4) {
			String substring = url.substring(0,5);
			return "file:".equalsIgnoreCase(substring);
		}
		return false;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
