// Stand-in for the query model library (com.dorvitra.datastorequery), written from its callers.
package com.dorvitra.datastorequery.queries;

import com.dorvitra.datastorequery.common.Constants.TransformationType;
import com.dorvitra.datastorequery.queries.transformation.AggregationTransform;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TransformationQueryObject {

	private TransformationType transformationType;
	private AggregationTransform aggregationTransform;

	public TransformationQueryObject() {
	}

	public TransformationType getTransformationType() {
		return transformationType;
	}

	public void setTransformationType(TransformationType transformationType) {
		this.transformationType = transformationType;
	}

	public AggregationTransform getAggregationTransform() {
		return aggregationTransform;
	}

	public void setAggregationTransform(AggregationTransform aggregationTransform) {
		this.aggregationTransform = aggregationTransform;
	}
}
