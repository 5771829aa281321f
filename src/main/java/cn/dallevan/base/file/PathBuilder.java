/*
 * Builds a file path by joining segments so that each join has exactly one separator.
 */
package cn.dallevan.base.file;

import java.io.File;

/**
 * 文件路径拼接：new PathBuilder("/data").append("a").append("b.txt") 得 "/data/a/b.txt"。
 */
public class PathBuilder {
	private final StringBuilder path;

	public PathBuilder(String root) {
		this.path = new StringBuilder(root);
	}

	/**
	 * 以一个分隔符接上下一段路径。
	 */
	public PathBuilder append(String segment) {
		// "/data/" plus "/a" drops the segment's leading separator, giving "/data/a". "/data" plus
		// "a" inserts one. If only one side has a separator, the segment is appended as it is. An
		// empty root gains a leading separator.
		boolean endsWithSep = path.length() > 0 && path.charAt(path.length() - 1) == File.separatorChar;
		boolean startsWithSep = segment.startsWith(File.separator);
		if (endsWithSep && startsWithSep) {
			path.append(segment, 1, segment.length());
		} else {
			if (!endsWithSep && !startsWithSep) {
				path.append(File.separatorChar);
			}
			path.append(segment);
		}
		return this;
	}

	@Override
	public String toString() {
		return path.toString();
	}
}
