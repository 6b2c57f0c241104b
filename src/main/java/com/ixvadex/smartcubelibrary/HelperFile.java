/*
 * Lists folders, zip files and images sorted by name, zips a folder into entries named by "/" plus
 * the relative path, and reads those entries back by name with or without the leading slash. It
 * also writes, copies, deletes and renames files on external storage and in the app's files dir,
 * downloads URLs over HTTP, and decodes bitmaps with power-of-two subsampling. Every copy and read
 * goes through copyStream, readStream and closeQuietly. Most failures are printed or logged and
 * come back as null or false; readFile and the two context writers throw instead. The only outside
 * state read is SmartCubeMainCode's screen size.
 */
package com.ixvadex.smartcubelibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.ixvadex.mobilerisecommonlibrary.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * File, zip, bitmap and download helpers. Face files live in the app's files dir under the name
 * they are given; "sd" folders are relative to the external storage directory. Zip entries are
 * named "/" + the path relative to the zipped folder, e.g. "/settings.json", "/thumb/x.jpeg".
 */
public class HelperFile {

	/**
	 * Compared with the end of the lowercased name, so "A.JPG" matches; used for files and zip
	 * entries alike.
	 */
	private static final String[] IMAGE_EXTENSIONS = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };
	/**
	 * Used as both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	public HelperFile() {
	}

	public static boolean isImageName(String name) {
		// The name must not be null.
		String lower = name.toLowerCase();
		for (String extension : IMAGE_EXTENSIONS) {
			if (lower.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	// ---------- listing

	/**
	 * Sub-folders of the folder sorted by name, or null when the folder can't be listed.
	 */
	public static File[] listFoldersOnGivenFolder(String folderPath) {
		// listFiles gives null when the path doesn't exist, isn't a folder or can't be read; File
		// order is by path name.
		File[] folders = new File(folderPath).listFiles(file -> file.isDirectory());
		if (folders != null) {
			Arrays.sort(folders);
		}
		return folders;
	}

	public static File[] listZipFilesOnGivenFolder(String folderPath) {
		// The ".zip" check ignores case; null when the folder can't be listed.
		File[] zips = new File(folderPath)
				.listFiles(file -> file.isFile() && file.getName().toLowerCase().endsWith(".zip"));
		if (zips != null) {
			Arrays.sort(zips);
		}
		return zips;
	}

	public static File[] listImageFilesOnGivenFolder(File folder) {
		// A null folder is answered like an unlistable one.
		if (folder == null) {
			return null;
		}
		File[] images = folder.listFiles(file -> file.isFile() && isImageName(file.getName()));
		if (images != null) {
			Arrays.sort(images);
		}
		return images;
	}

	/**
	 * Image entries lying directly in the given folder of the zip: "/" (or "") is the top level,
	 * "thumb" the thumb folder. Entries are sorted by name; an unreadable zip gives an empty list.
	 */
	public static ArrayList<ZipEntry> listImageZipEntriesOnGivenZipFolder(File zipFile, String zipFolder) {
		ArrayList<ZipEntry> entries = new ArrayList<ZipEntry>();
		// Normalises the folder, e.g. "/thumb/" to "thumb" and "/" to "", so it can be compared
		// with the parent path below.
		String folder = trimSlashes(zipFolder == null ? "" : zipFolder);
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipFile);
			Enumeration<? extends ZipEntry> zipEntries = zip.entries();
			while (zipEntries.hasMoreElements()) {
				ZipEntry entry = zipEntries.nextElement();
				if (entry.isDirectory() || !isImageName(entry.getName())) {
					continue;
				}
				// Example: "/thumb/x.jpeg" becomes "thumb/x.jpeg", its parent "thumb"; "/a.png"
				// has parent "" and matches the top level; "thumb/b/c.png" has parent "thumb/b"
				// and matches neither.
				String name = trimSlashes(entry.getName());
				int lastSlash = name.lastIndexOf('/');
				String parent = lastSlash < 0 ? "" : name.substring(0, lastSlash);
				if (parent.equals(folder)) {
					entries.add(entry);
				}
			}
		} catch (IOException e) {
			// A zip that can't be opened gives an empty list; a failure partway keeps the entries
			// found so far.
			e.printStackTrace();
		} finally {
			closeQuietly(zip);
		}
		// Sorted on the raw entry name, leading slash included.
		entries.sort((a, b) -> a.getName().compareTo(b.getName()));
		return entries;
	}

	/**
	 * Strips every leading and trailing slash, so "///" becomes "".
	 */
	private static String trimSlashes(String path) {
		String trimmed = path;
		while (trimmed.startsWith("/")) {
			trimmed = trimmed.substring(1);
		}
		while (trimmed.endsWith("/")) {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		return trimmed;
	}

	public static String getLastPathComponent(String filePath) {
		String path = filePath;
		// Trailing slashes are removed but a lone "/" is kept, so "/a/b/" gives "b", "name" gives
		// "name" and "/" gives "".
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	// ---------- zip

	/**
	 * Zips a folder (or a single file) to toLocation. Returns false when nothing could be written.
	 */
	public static boolean zipFileAtPath(String sourcePath, String toLocation) {
		File source = new File(sourcePath);
		if (!source.exists()) {
			return false;
		}
		ZipOutputStream out = null;
		try {
			// FileOutputStream creates toLocation or truncates an existing file.
			out = new ZipOutputStream(new FileOutputStream(toLocation));
			if (source.isDirectory()) {
				// Cutting off the source's own path length leaves each child path with its leading
				// separator: source "/x/face", file "/x/face/thumb/a.jpeg" gives "/thumb/a.jpeg".
				zipSubFolder(out, source, source.getAbsolutePath().length());
			} else {
				putZipEntry(out, source, "/" + source.getName());
			}
			// Close writes the zip's central directory, so it has to succeed before true is
			// returned; an exception here also lands in the catch.
			out.close();
			out = null;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(out);
			// A partly written zip is removed so no unreadable archive is left behind.
			new File(toLocation).delete();
			return false;
		}
	}

	private static void zipSubFolder(ZipOutputStream out, File folder, int basePathLength) throws IOException {
		// An unlistable folder is skipped without error, and an empty folder adds no entry.
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				zipSubFolder(out, file, basePathLength);
			} else {
				String relativePath = file.getAbsolutePath().substring(basePathLength).replace(File.separatorChar, '/');
				// When the base path ends with a separator the remainder lacks its leading slash,
				// which is put back here.
				if (!relativePath.startsWith("/")) {
					relativePath = "/" + relativePath;
				}
				putZipEntry(out, file, relativePath);
			}
		}
	}

	private static void putZipEntry(ZipOutputStream out, File file, String entryName) throws IOException {
		out.putNextEntry(new ZipEntry(entryName));
		InputStream in = new FileInputStream(file);
		// The input file is closed even when copying fails; the entry is only closed after a full
		// copy.
		try {
			copyStream(in, out);
		} finally {
			in.close();
		}
		out.closeEntry();
	}

	/**
	 * Finds the entry by its name, also when the zip was written with or without the leading "/".
	 */
	private static ZipEntry findZipEntry(ZipFile zip, String entryName) {
		ZipEntry entry = zip.getEntry(entryName);
		if (entry == null) {
			// Toggles the leading slash: "settings.json" is retried as "/settings.json" and the
			// reverse.
			String other = entryName.startsWith("/") ? entryName.substring(1) : "/" + entryName;
			entry = zip.getEntry(other);
		}
		return entry;
	}

	/**
	 * The entry's bytes, or null when the zip or the entry can't be read.
	 */
	private static byte[] readZipEntry(File zipFile, String entryName) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipFile);
			ZipEntry entry = findZipEntry(zip, entryName);
			if (entry == null) {
				return null;
			}
			InputStream in = zip.getInputStream(entry);
			try {
				// The entry stream is closed before the zip, which the outer finally closes after
				// the return as well.
				return readStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(zip);
		}
	}

	public static Bitmap getBitmapFromZipFile(File zipFile, String entryName) {
		byte[] bytes = readZipEntry(zipFile, entryName);
		if (bytes == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_8888 keeps alpha; decodeByteArray returns null for bytes that are not an image.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	public static Bitmap getBitmapFromZipEntry(File zipFile, ZipEntry zipEntry) {
		// Looks the entry up again by name, so the zip is reopened on each call.
		return getBitmapFromZipFile(zipFile, zipEntry.getName());
	}

	/**
	 * The entry's text as UTF-8, or null when the zip or the entry can't be read.
	 */
	public static String getFileAsStringFromZipFile(File zipFile, String entryName) {
		byte[] bytes = readZipEntry(zipFile, entryName);
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	// ---------- files on external storage

	private static File getSdFolder(String folderSd) {
		File folder = new File(Environment.getExternalStorageDirectory(), folderSd);
		// The result of mkdirs is not checked; a missing folder only shows up when the write
		// fails.
		folder.mkdirs();
		return folder;
	}

	public boolean writeFileToSd(String fileName, String content, String folderSd) {
		try {
			// getBytes("UTF-8") declares UnsupportedEncodingException, an IOException, hence the
			// catch.
			return writeFileToSd(fileName, content.getBytes("UTF-8"), folderSd);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean writeFileToSd(String fileName, byte[] content, String folderSd) {
		return writeFile(fileName, content, getSdFolder(folderSd));
	}

	public boolean copyFileToSd(File sourceFile, String fileName, String folderSd) {
		try {
			// An existing file with that name is overwritten.
			copyFile(sourceFile, new File(getSdFolder(folderSd), fileName));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean writeFile(String fileName, byte[] content, File folder) {
		// Null content writes nothing; otherwise an existing file of that name is overwritten.
		if (content == null) {
			return false;
		}
		folder.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, fileName));
			out.write(content);
			out.close();
			out = null;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(out);
			return false;
		}
	}

	public byte[] readFile(String filePath) throws IOException {
		// Reads the whole file into memory and throws rather than returning null.
		InputStream in = new FileInputStream(filePath);
		try {
			return readStream(in);
		} finally {
			in.close();
		}
	}

	public static boolean deleteFile(File file) {
		// False for null and for a failed delete; File.delete fails on a folder that still has
		// children.
		return file != null && file.delete();
	}

	public static boolean deleteFile(String filePath) {
		return filePath != null && new File(filePath).delete();
	}

	public static boolean deleteFolderAndFiles(File folder) {
		if (folder == null || !folder.exists()) {
			return false;
		}
		// Depth first, so children go before their folder; the result is only the folder's own
		// delete, which fails while any child remains.
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteFolderAndFiles(child);
				} else {
					child.delete();
				}
			}
		}
		return folder.delete();
	}

	/**
	 * Renames the file within its folder. The old extension (e.g. ".zip") is kept when the new name
	 * lacks it; an empty name, a name with a path separator or a taken name leaves the file as is.
	 */
	public boolean setFileName(File file, String newName) {
		if (file == null || newName == null) {
			return false;
		}
		String name = newName.trim();
		if (name.length() == 0 || name.contains("/") || name.contains(File.separator)) {
			return false;
		}
		String oldName = file.getName();
		// dot > 0 means a name like ".nomedia" counts as having no extension.
		int dot = oldName.lastIndexOf('.');
		if (dot > 0) {
			String extension = oldName.substring(dot);
			// Example: "cat.zip" renamed to "dog" becomes "dog.zip"; "Dog.ZIP" is kept as given
			// since the check ignores case.
			if (!name.toLowerCase().endsWith(extension.toLowerCase())) {
				name = name + extension;
			}
		}
		File target = new File(file.getParentFile(), name);
		if (target.exists()) {
			return false;
		}
		// renameTo reports failure as false rather than throwing.
		return file.renameTo(target);
	}

	// ---------- files in the app's files dir

	public static File writeFileToContext(Context context, InputStream inputStream, String fileName) throws IOException {
		// Overwrites any file of that name; the input stream is left for the caller to close.
		File target = new File(context.getFilesDir(), fileName);
		OutputStream out = new FileOutputStream(target);
		try {
			copyStream(inputStream, out);
		} finally {
			out.close();
		}
		return target;
	}

	public static File copyFileToContext(Context context, File sourceFile) throws IOException {
		// The copy keeps the source's file name.
		File target = new File(context.getFilesDir(), sourceFile.getName());
		copyFile(sourceFile, target);
		return target;
	}

	/**
	 * Saves as PNG whatever the name's extension, so layers keep their transparency. Returns the
	 * file's path, or null when it could not be written.
	 */
	public String saveImagetoFile(Context context, String fileName, Bitmap bitmap) {
		return saveImagetoFile(context, fileName, bitmap, Bitmap.CompressFormat.PNG, 100);
	}

	public String saveImagetoFile(Context context, String fileName, Bitmap bitmap,
			Bitmap.CompressFormat format, int quality) {
		if (bitmap == null) {
			return null;
		}
		File target = new File(context.getFilesDir(), fileName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(target);
			// For PNG the quality is ignored; the path is only returned when compress reports
			// success.
			boolean written = bitmap.compress(format, quality, out);
			out.close();
			out = null;
			return written ? target.getAbsolutePath() : null;
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(out);
			return null;
		}
	}

	// ---------- network

	private static HttpURLConnection openConnection(String stringUrl) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(stringUrl).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		// getResponseCode sends the request, so the timeouts above apply to it; any status but 200
		// becomes an IOException that the callers turn into null.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + connection.getResponseCode() + " for " + stringUrl);
		}
		return connection;
	}

	/**
	 * The URL's body as UTF-8, or null when it can't be read.
	 */
	public String fetchFileToString(String stringUrl) {
		try {
			HttpURLConnection connection = openConnection(stringUrl);
			InputStream in = connection.getInputStream();
			try {
				// The whole body is held in memory.
				return new String(readStream(in), "UTF-8");
			} finally {
				in.close();
				// Stream and connection are released on success and on failure alike.
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e(Constants.LOG_TAG, "fetchFileToString failed " + stringUrl + " " + e);
			return null;
		}
	}

	/**
	 * Downloads the URL into the app's files dir under fileName; null when it can't be read.
	 */
	public File downloadFileToContext(Context context, String stringUrl, String fileName) {
		try {
			HttpURLConnection connection = openConnection(stringUrl);
			InputStream in = connection.getInputStream();
			try {
				return writeFileToContext(context, in, fileName);
			} finally {
				in.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e(Constants.LOG_TAG, "downloadFileToContext failed " + stringUrl + " " + e);
			return null;
		}
	}

	// ---------- bitmaps

	public static Bitmap getBitmapImageFromFile(String filePath) {
		if (filePath == null || !new File(filePath).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The file check above returns null before any decode of a missing path.
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static Bitmap getBitmapImageFromFile(File file) {
		return file == null ? null : getBitmapImageFromFile(file.getAbsolutePath());
	}

	public byte[] getBitmaptoByte(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The compress result is not checked; quality matters only for lossy formats.
		bitmap.compress(format, quality, out);
		return out.toByteArray();
	}

	public static Bitmap getScaledBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		// filter true gives bilinear filtering when scaling.
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps the image at least
	 * reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight,
			Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Example: 4000x3000 with 1000x700 requested: 2 gives 2000x1500, 4 gives 1000x750, 8 gives
		// 500 wide, too small, so 4 is returned.
		while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * The background drawable sized for drawBackground: twice the screen width (the pages the
	 * wallpaper scrolls over) by the screen height.
	 */
	public Bitmap getResizedBackgroundImageResources(Context context, int resId) {
		int width = SmartCubeMainCode.screenWidth;
		int height = SmartCubeMainCode.screenHeight;
		// Falls back to the display metrics while the stored screen size has not been set.
		if (width <= 0 || height <= 0) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		}
		// Example: a 1080x1920 screen gives a 2160x1920 background.
		int backgroundWidth = width * 2;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, backgroundWidth, height);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Without density scaling the decoded size depends only on the sample size, so the
		// comparison below is against real pixels.
		options.inScaled = false;
		Bitmap original = BitmapFactory.decodeResource(context.getResources(), resId, options);
		if (original == null) {
			return null;
		}
		// The exact-size case returns early because createScaledBitmap can hand back the source
		// itself, and recycling it would recycle the result.
		if (original.getWidth() == backgroundWidth && original.getHeight() == height) {
			return original;
		}
		Bitmap scaled = getScaledBitmap(original, backgroundWidth, height);
		original.recycle();
		return scaled;
	}

	// ---------- streams

	private static void copyFile(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		// Nested tries close the output and then the input, each even when the step inside fails.
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until end of stream; neither stream is closed here.
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	private static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStream(in, out);
		return out.toByteArray();
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		// Null is allowed; a close error is printed, not rethrown.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
