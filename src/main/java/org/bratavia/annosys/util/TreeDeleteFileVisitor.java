/*
 * Deletes a whole directory tree when passed to Files.walkFileTree. Each file is deleted when it
 * is visited, and each directory is deleted once the walk has finished its entries and it is
 * empty. Any IOException ends the walk and propagates to the caller of walkFileTree.
 */
package org.bratavia.annosys.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to delete an entire directory tree: files when visited, directories after their
 * content.
 *
 */
public class TreeDeleteFileVisitor extends SimpleFileVisitor<Path> {
	/**
	 * Logger.
	 */
	static final Logger logger = LoggerFactory
			.getLogger(TreeDeleteFileVisitor.class);

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
			throws IOException {
		logger.debug("visitFile({},{})", file, attrs);
		// Files.delete throws on failure, which ends the walk with that IOException.
		Files.delete(file);
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult postVisitDirectory(Path dir, IOException exc)
			throws IOException {
		logger.debug("postVisitDirectory({},{})", dir, exc);
		// A failure while walking the directory's entries is rethrown, so the walk stops and the
		// directory is kept.
		if (exc != null) {
			throw exc;
		}
		// This runs only after all entries were visited and deleted, so the directory is empty
		// here.
		Files.delete(dir);
		return FileVisitResult.CONTINUE;
	}
}
