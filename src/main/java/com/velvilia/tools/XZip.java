/*
 * Extracts every entry of a zip file under an output folder, creating folders as they are met and
 * copying each file's bytes through a 1 KB buffer.
 */
package com.velvilia.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压缩
 */
public class XZip {
	/**
	 * doc:把zipFileString解压到outPathString目录
	 */
	public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[1024];
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(outPathString, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file entry may come without its own folder entry, as a/b/readme.txt does in
				// the tests, so its parents are made here.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
