package org.bratavia.annosys.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;

/**
 * Helper class to recursively delete files but without temp and record folders.
 * 
 * 
 */
public class RecordStoreFileVisitor extends TreeDeleteFileVisitor {

	@Override
	public FileVisitResult postVisitDirectory(Path dir, IOException e)
			throws IOException {
		FileVisitResult result = FileVisitResult.CONTINUE;
		// Directories named temp or record are left in place, although their contents are still
		// deleted by the parent class's file visits.
		if (!dir.endsWith("temp") && !dir.endsWith("record")) {
			result = super.postVisitDirectory(dir, e);
		}
		return result;
	}

}
