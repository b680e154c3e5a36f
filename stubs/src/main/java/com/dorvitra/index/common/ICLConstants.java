// Stand-in for the index communication library, written from its callers in this project.
package com.dorvitra.index.common;

/**
 * Constants of the index communication library.
 */
public final class ICLConstants {

	private ICLConstants() {
	}

	/**
	 * How a transferred data set is written. APPENDALL gives every record a new id; APPENDUNIQUE
	 * merges records by their key.
	 */
	public enum TransferDataSetMode {
		APPENDALL, APPENDUNIQUE;

		/**
		 * Matching ignores case. Null and unknown names throw IllegalArgumentException.
		 */
		public static TransferDataSetMode getEnum(String name) {
			if (null == name) {
				throw new IllegalArgumentException("No TransferDataSetMode specified for name : " + name);
			}
			return TransferDataSetMode.valueOf(name.trim().toUpperCase());
		}
	}

	/**
	 * Storage allocation kind requested when a data set is created. Only its name is sent.
	 */
	public enum DSAllocator {
		SHARED, DEDICATED
	}
}
