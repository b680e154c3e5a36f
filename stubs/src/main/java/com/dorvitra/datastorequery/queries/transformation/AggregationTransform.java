// Stand-in for the query model library (com.dorvitra.datastorequery), written from its callers.
package com.dorvitra.datastorequery.queries.transformation;

import java.util.Set;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AggregationTransform {

	private Set<Dimension> dimensions;
	private Set<Measure> measures;

	public AggregationTransform() {
	}

	public Set<Dimension> getDimensions() {
		return dimensions;
	}

	public void setDimensions(Set<Dimension> dimensions) {
		this.dimensions = dimensions;
	}

	public Set<Measure> getMeasures() {
		return measures;
	}

	public void setMeasures(Set<Measure> measures) {
		this.measures = measures;
	}
}
