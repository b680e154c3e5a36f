package com.dorvitra.platformsdk.filestore;

import com.dorvitra.platformsdk.businesstypes.RetrieveFileException;

public interface RetrieveFileCallbackInterface {
	public void processResult(byte[] bytes, int iOprSeqId, int len, boolean isLastChunk, long fileProgress, long totalFileLength, String fileName)throws RetrieveFileException; //notify file content or part of the content
	public boolean isAcceptResult();
}
