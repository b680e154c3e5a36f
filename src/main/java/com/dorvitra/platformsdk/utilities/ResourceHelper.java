/*
 * Static helpers that read a file either as text joined into one string or as raw bytes encoded to
 * Base64.
 */
package com.dorvitra.platformsdk.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

public class ResourceHelper {

	private ResourceHelper(){
		super();
	}
	
	/**
	 * Line terminators are dropped, so lines "a" and "b" become "ab". The file is read in the
	 * platform default charset. A failure to open or read the file propagates as IOException after
	 * the finally block runs.
	 */
	public static String changeFileDataToString(String filePath) throws IOException {
		StringBuilder fileData = null;
		File file =  new File(filePath);
		
		String fileDataString = "";
		try {
			try (BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
				fileData = new StringBuilder();
				String line;
				while ((line = bufferReader.readLine()) != null) {
					fileData.append(line);
					}
				
			}
			
		}finally {
			if (null != fileData) {
				fileDataString = fileData.toString();
			}
		}
		return fileDataString;
	}
	
	public static String convertImageFileToBase64String(String filePath) throws IOException {
		String imageString = null;
		
		Base64.Encoder encoder = Base64.getEncoder();
		
		// The whole file is read into memory before encoding, and any file type works, not only
		// images.
		byte[] bFile = Files.readAllBytes(Paths.get(filePath));
		
		imageString = encoder.encodeToString(bFile);
		
		return imageString;
		
	}
}
