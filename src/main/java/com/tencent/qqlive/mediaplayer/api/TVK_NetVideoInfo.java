package com.tencent.qqlive.mediaplayer.api;

import java.util.ArrayList;

/**
 * What the server offers for a video: the current definition and the list of definitions. The
 * VOD and live answers extend it.
 */
public class TVK_NetVideoInfo {

	/**
	 * One definition: its short name (msd, sd, hd, shd, fhd, uhd, ...) and file size in bytes.
	 * Two are equal when their names are.
	 */
	public static class DefnInfo {
		private String mDefn;
		private long mFileSize;

		public DefnInfo(String defn, long fileSize) {
			mDefn = defn;
			mFileSize = fileSize;
		}

		public String getmDefn() {
			return mDefn;
		}

		public long getFileSize() {
			return mFileSize;
		}

		@Override
		public boolean equals(Object o) {
			// File size plays no part, so list.contains finds a definition by its name alone. A
			// DefnInfo with a null name equals nothing, not even itself.
			return o instanceof DefnInfo && null != mDefn && mDefn.equals(((DefnInfo) o).mDefn);
		}

		@Override
		public int hashCode() {
			// Hashes the name alone, as equals compares it, with 0 for a null name.
			return null == mDefn ? 0 : mDefn.hashCode();
		}
	}

	/**
	 * null until set; LiveProgInfo sets it to the one definition its reply names.
	 */
	private DefnInfo mCurDefinition = null;
	private final ArrayList<DefnInfo> mDefinitionList = new ArrayList<DefnInfo>();

	public DefnInfo getCurDefinition() {
		return mCurDefinition;
	}

	public void setCurDefinition(DefnInfo curDefinition) {
		mCurDefinition = curDefinition;
	}

	/**
	 * Never null; the answer's parser fills it.
	 */
	public ArrayList<DefnInfo> getDefinitionList() {
		return mDefinitionList;
	}
}
