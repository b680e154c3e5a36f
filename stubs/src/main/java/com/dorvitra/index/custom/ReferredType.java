// Stand-in for the index communication library, written from its callers in this project.
package com.dorvitra.index.custom;

/**
 * How an input rule gets its value. Copied means the value is taken from another column.
 */
public enum ReferredType {
	Copied
}
