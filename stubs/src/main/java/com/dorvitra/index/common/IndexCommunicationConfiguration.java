// Stand-in for the index communication library, written from its callers in this project.
package com.dorvitra.index.common;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Configuration of the index communication library, read from
 * {@value #CONFIG_FILE_NAME} in the folder that holds the SDK configuration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "indexcommunicationconfiguration")
public class IndexCommunicationConfiguration {

	/**
	 * Name of the configuration file inside the folder passed to deSerializeXML.
	 */
	public static final String CONFIG_FILE_NAME = "IndexCommunicationConfiguration.xml";

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class GenericConfig {
		/**
		 * Timeout in ms of synchronous calls to the service registry service.
		 */
		@XmlElement(required = false)
		public long syncCallTimeOut = 60000;

		/**
		 * Timeout in ms of the data set delete calls.
		 */
		@XmlElement(required = false)
		public long syncDeleteDatasetCallTimeOut = 60000;

		/**
		 * Timeout in ms of a storage lookup that does not wait for a complete restore.
		 */
		@XmlElement(required = false)
		public long getStorageInfoTimeOut = 60000;

		/**
		 * Timeout in ms of a storage lookup that waits for a complete restore.
		 */
		@XmlElement(required = false)
		public long getStorageInfoCompleteRestoreTimeOut = 60000;

		/**
		 * Folder where the local storage keeps its data.
		 */
		@XmlElement(required = false)
		public String dataDirectory = "target/indexdata";
	}

	/**
	 * Defaults apply when the element, or the whole file, is absent.
	 */
	@XmlElement(name = "genericconfig", type = GenericConfig.class, required = false)
	public GenericConfig genericConfig = new GenericConfig();

	/**
	 * Reads {@value #CONFIG_FILE_NAME} from the given folder. When the file does not exist, an
	 * instance with the defaults is returned.
	 */
	public static IndexCommunicationConfiguration deSerializeXML(String dirPath) throws JAXBException {
		final File file = new File(dirPath, CONFIG_FILE_NAME);
		if (!file.isFile()) {
			return new IndexCommunicationConfiguration();
		}
		final JAXBContext jaxbContext = JAXBContext.newInstance(IndexCommunicationConfiguration.class);
		final Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		IndexCommunicationConfiguration config = (IndexCommunicationConfiguration) jaxbUnmarshaller.unmarshal(file);
		// An empty genericconfig element is kept with its defaults; a missing one keeps the field
		// initializer's instance.
		if (null == config.genericConfig) {
			config.genericConfig = new GenericConfig();
		}
		return config;
	}
}
