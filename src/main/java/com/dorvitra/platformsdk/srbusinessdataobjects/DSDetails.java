package com.dorvitra.platformsdk.srbusinessdataobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dorvitra.platformsdk.businesstypes.DSTProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unknown JSON properties are skipped during deserialization instead of failing it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DSDetails {
	private String dst = null;
	private List<DSTProperty> metaData = null;
	private List<Map<String, Object>> data = null;

	/**
	 * Starts with empty, mutable lists so RequestedOperationData.addDsData can append to getData()
	 * without a null check.
	 */
	public DSDetails(String dst) {
		this.dst = dst;
		this.metaData = new ArrayList<>();
		this.data = new ArrayList<>();
	}

	/**
	 * Used by JSON deserialization; starts with the same empty, mutable lists.
	 */
	private DSDetails() {
		this(null);
	}

	/**
	 * @return the dst
	 */
	public String getDST() {
		return dst;
	}

	/**
	 * @param dst the dst to set
	 */
	public void setDST(String dst) {
		this.dst = dst;
	}

	/**
	 * @return the attributes
	 */
	public List<DSTProperty> getMetaData() {
		return metaData;
	}

	/**
	 * @param attributes the attributes to set
	 */
	public void setMetaData(List<DSTProperty> attributes) {
		this.metaData = attributes;
	}

	/**
	 * @return the records
	 */
	public List<Map<String, Object>> getData() {
		return data;
	}

	/**
	 * @param records the records to set
	 */
	public void setData(List<Map<String, Object>> records) {
		this.data = records;
	}

}
