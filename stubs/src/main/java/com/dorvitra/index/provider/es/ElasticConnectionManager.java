// Stand-in for the index communication library, written from its callers in this project.
package com.dorvitra.index.provider.es;

/**
 * Connection manager of the search engine cluster. Callers only cast to it and hand it on to
 * CommunicatorManager.setGlobalElasticConnectionManager.
 */
public class ElasticConnectionManager {
}
