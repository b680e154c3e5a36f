/*
 * Turns strings into uppercase hex SHA-256 hashes using a single MessageDigest that is created
 * once, when the class loads.
 */
package com.dorvitra.platformsdk.utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SHAEncryptionUtility {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(SHAEncryptionUtility.class);

    public static final int MAX_DOC_ID_LENGTH = 512;
    
    /**
     * This one instance is shared by all callers, which is why convertToSHAString is synchronized.
     */
    private static MessageDigest digest = null;
    
    static{
        SHAEncryptionUtility.initialize();
    }
    
    private SHAEncryptionUtility() {
        // To avoid object creation
    }
    
    public static void initialize() {
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("initialize(), unable to initialize Message Digest's object, Exception : ", e);
        }
        
    }
    
    /**
     * If the digest could not be created, the input is returned unchanged, so the result is not
     * always a hash. The string's bytes use the platform default charset. Each of the 32 digest
     * bytes becomes two uppercase hex digits, giving 64 characters.
     */
    public synchronized static String convertToSHAString(String source){
        if(digest == null){
            return source;
        }
        byte[] messageDigest = digest.digest(source.getBytes());

        StringBuilder hexString = new StringBuilder();

        for (int i = 0; i < messageDigest.length; i++) {
            hexString.append(String.format("%02X", messageDigest[i]));
        }
        return hexString.toString();
    }

}
