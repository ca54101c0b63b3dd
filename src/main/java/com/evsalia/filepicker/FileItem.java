/*
 * Describes one row of a file listing: a display name, a path and a kind of entry, ordered
 * case-insensitively by name; its icon is an explicitly set resource if one was given, otherwise
 * the default for its kind.
 */
package com.evsalia.filepicker;

import java.util.Locale;

public class FileItem implements Comparable<FileItem> {
	public enum FileType {
		directory, upperdir, file;

		public final String getLabel() {
			switch (this) {
			case directory:
				return "[Directory]";
			case upperdir:
				return "[Upper directory]";
			case file:
				return "[File]";
			default:
				return "";
			}
		}

		public final int getIconRes() {
			switch (this) {
			case directory:
			// Both directory kinds share the folder icon; default falls through into the file
			// case.
			case upperdir: {
				return DrawableIds.evsalia_filepicker_folder72;
			}
			default:
			case file: {
				return DrawableIds.evsalia_filepicker_file72;
			}
			}
		}
	}

	private Integer iconResId;
	private String name;
	private String path;
	private FileType type;

	public FileItem(final String name, final String path, final FileType type) {
		this.name = name;
		this.path = path;
		this.type = type;
	}

	/**
	 * Lowercases both names in English locale, so "Readme" and "readme" compare as 0; a null name
	 * on this item throws IllegalArgumentException.
	 */
	public int compareTo(final FileItem filesystemItem) {
		if (this.name != null) {
			return this.name.toLowerCase(Locale.ENGLISH).compareTo(
					filesystemItem.getName().toLowerCase(Locale.ENGLISH));
		} else {
			throw new IllegalArgumentException();
		}
	}

	public void setIconResId(final Integer iconResId) {
		this.iconResId = iconResId;
	}

	public String getTypeLabel() {
		return type.getLabel();	
	}

	public FileType getType() {
		return type;
	}

	public int getIconResId() {
		if (iconResId != null) {
			return iconResId;
		}
		return type.getIconRes();
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
