package org.bratavia.annosys.util;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to copy an entire directory tree.
 *
 */
public class DirectoryTreeCopyFileVisitor extends SimpleFileVisitor<Path> {
	/**
	 * Logger.
	 */
	static final Logger logger = LoggerFactory
			.getLogger(DirectoryTreeCopyFileVisitor.class);

	/**
	 * Source directory.
	 */
	private Path sourceDir;

	/**
	 * Target directory.
	 */
	private Path destDir;

	/**
	 * File copy options.
	 */
	private CopyOption[] copyOptions;

	
	
	/**
	 * Constructor
	 *
	 * @param sourceDir
	 * @param destinationDir
	 * @param options
	 */
	public DirectoryTreeCopyFileVisitor(Path sourceDir, Path destinationDir,
			CopyOption[] options) {
		// Both paths must share the same root layout, because every visited path is made relative
		// to sourceDir and resolved against destDir.
		setSourceDir(sourceDir);
		setDestDir(destinationDir);
		setCopyOptions(options);
	}

	@Override
	public FileVisitResult postVisitDirectory(Path dir, IOException exc)
			throws IOException {
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult preVisitDirectory(Path dir,
			BasicFileAttributes attrs) {
		logger.debug("preVisitDirectory({},{})", dir, attrs);
		// Create sub directory
		Path newDirectory = getDestDir()
				.resolve(getSourceDir().relativize(dir));
		logger.debug("preVisitDirectory().newDirectory=" + newDirectory);
		try {
			// The target's missing parent folders are created first. For a directory, Files.copy
			// creates only an empty directory at the target and copies no contents; the files
			// arrive later through visitFile.
			Files.createDirectories(newDirectory.getParent());
			logger.debug("preVisitDirectory(): Creating directory tree "
					+ Files.copy(dir, newDirectory, getCopyOptions()));
		} catch (FileAlreadyExistsException x) {
			// ignore
		} catch (IOException x) {
			// If the target directory cannot be created, the whole subtree is skipped, because
			// none of its files could be written there.
			return FileVisitResult.SKIP_SUBTREE;
		}
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
			throws IOException {
		logger.debug("visitFile({},{})", file, attrs);
		// Copy the file to the same relative path under the target directory.
		Path copiedFile = Files.copy(file,
				getDestDir().resolve(getSourceDir().relativize(file)),
				getCopyOptions());
		logger.debug("visitFile().copiedFile={}", copiedFile);
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFileFailed(Path file, IOException exc)
			throws IOException {
		// A file that cannot be read is passed over silently, and the walk goes on with the next
		// entry.
		return FileVisitResult.CONTINUE;
	}

	/**
	 * @return The source directory.
	 */
	public Path getSourceDir() {
		return sourceDir;
	}

	/**
	 * @param sourceDir
	 *            The source directory.
	 */
	protected void setSourceDir(Path sourceDir) {
		this.sourceDir = sourceDir;
	}

	/**
	 * @return The target directory.
	 */
	public Path getDestDir() {
		return destDir;
	}

	/**
	 * @param destDir
	 *            The target directory.
	 */
	protected void setDestDir(Path destDir) {
		this.destDir = destDir;
	}

	/**
	 * @return File copy options.
	 */
	public CopyOption[] getCopyOptions() {
		return copyOptions;
	}

	/**
	 * @param copyOptions
	 *            File copy options.
	 */
	protected void setCopyOptions(CopyOption[] copyOptions) {
		this.copyOptions = copyOptions;
	}
}
