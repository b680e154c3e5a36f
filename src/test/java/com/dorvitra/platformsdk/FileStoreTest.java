/*
 * Stores and retrieves files through the SDK's datastore calls, using the requester SDK that the
 * Platform extension starts once for the run. One test writes seeded random bytes to a local file,
 * stores them, and retrieves them through a callback that joins each part. It then expects a
 * second retrieval to fail, because the first asked not to keep the source. The other test checks
 * that storeFile and retrieveFile refuse bad arguments with an IllegalArgumentException and an
 * exact message.
 */
package com.dorvitra.platformsdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvitra.platformsdk.businesstypes.RetrieveFileException;
import com.dorvitra.platformsdk.businesstypes.RetrieveFileRequest;
import com.dorvitra.platformsdk.businesstypes.RetrieveFileResponse;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.businesstypes.StoreFileRequest;
import com.dorvitra.platformsdk.businesstypes.StoreFileResponse;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.filestore.RetrieveFileCallbackInterface;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.function.Executable;

/**
 * storeFile and retrieveFile through the service registry stand-in's file store.
 */
@ExtendWith(Platform.class)
class FileStoreTest {

	private static final String DATASTORE = "com.dorvitra.datastore";
	/**
	 * Exact message expected when the replier is not the datastore; it embeds TestService.REPLIER,
	 * so the assertion depends on that id.
	 */
	private static final String NOT_DATASTORE = "store File only supported from datastore. but found "
			+ TestService.REPLIER + " as replier service Id.";
	private final PlatformSDKInterface sdk = Platform.sdk();

	@Test
	void storedFileIsRetrievedWholeAndDeletedWhenNotPersisted() throws Exception {
		// The fixed seed 7 gives the same 7000 bytes on each run, so a mismatch repeats.
		byte[] content = new byte[7000];
		new Random(7).nextBytes(content);
		Path local = file("upload.bin");
		Files.write(local, content);
		StoreFileResponse stored = sdk.storeFile(store(DATASTORE, local, "report 1.bin"));
		assertEquals(Status.SUCCESS, stored.getStatus());

		RetrieveFileRequest request = retrieve(DATASTORE, stored.getFileIdentifier());
		// Setting false lets the stored file be deleted after this retrieval, which the final
		// assertThrows relies on.
		request.setPersistSourceFile(false);
		Collector received = new Collector();
		RetrieveFileResponse response = sdk.retrieveFile(request, received);
		assertArrayEquals(content, received.bytes.toByteArray());
		// last holds the flag of the most recent part only, so this checks that the final call
		// marked the end.
		assertTrue(received.last);
		assertEquals("report 1.bin", response.getFileName());
		assertEquals(content.length, response.getFileLength());
		// Not persisted, so the post-process step has deleted it.
		assertThrows(RetrieveFileException.class, () -> sdk.retrieveFile(request, new Collector()));
	}

	@Test
	void invalidRequestsAreRejectedBeforeSending() throws Exception {
		// deleteIfExists clears a file or empty directory left by an earlier interrupted run
		// before the one-byte file is written.
		Path gone = file("gone.bin");
		Files.deleteIfExists(gone);
		Files.write(gone, new byte[1]);
		StoreFileRequest missing = store(DATASTORE, gone, "gone.bin");
		StoreFileRequest notDatastore = store(TestService.REPLIER, gone, "gone.bin");
		StoreFileRequest noPath = new StoreFileRequest();
		noPath.setRequesterServiceID(Platform.REQUESTER);
		noPath.setReplierServiceID(DATASTORE);
		noPath.setFileName("gone.bin");
		StoreFileRequest noName = store(DATASTORE, gone, null);
		// These checks run while the file exists, so each fails for its own reason and not for a
		// missing file.
		rejected("File Path can not be null or empty.", () -> sdk.storeFile(noPath));
		rejected("File Name can not be null or empty.", () -> sdk.storeFile(noName));
		rejected(NOT_DATASTORE, () -> sdk.storeFile(notDatastore));
		// Removing the file and then putting a directory at the same path lets the same missing
		// request reach two different checks.
		Files.delete(gone);
		rejected("File does not exist at specified filePath", () -> sdk.storeFile(missing));
		Files.createDirectory(gone);
		rejected("Directory can not be stored.", () -> sdk.storeFile(missing));
		Files.delete(gone);

		// The helper leaves the identifier unset for null; then come a null callback and a
		// non-datastore replier.
		rejected("File Identifier can not be null or empty.", () -> sdk.retrieveFile(retrieve(DATASTORE, null),
				new Collector()));
		rejected("callBackInterface can not be null.", () -> sdk.retrieveFile(retrieve(DATASTORE, "x"), null));
		rejected(NOT_DATASTORE, () -> sdk.retrieveFile(retrieve(TestService.REPLIER, "x"), new Collector()));
	}

	/**
	 * Keeps a copy of each part, since the SDK reuses its buffer.
	 */
	private static class Collector implements RetrieveFileCallbackInterface {
		/**
		 * Parts are appended in call order, and only len bytes of each buffer are copied.
		 */
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		boolean last;

		@Override
		public void processResult(byte[] buffer, int part, int len, boolean isLastChunk, long progress, long length,
				String fileName) {
			bytes.write(buffer, 0, len);
			last = isLastChunk;
		}

		@Override
		public boolean isAcceptResult() {
			return true;
		}
	}

	private static void rejected(String message, Executable call) {
		assertEquals(message, assertThrows(IllegalArgumentException.class, call).getMessage());
	}

	private static Path file(String name) throws Exception {
		// Creates target/filestoretest if needed and returns a path inside it; the file itself is
		// not created.
		return Files.createDirectories(Path.of("target", "filestoretest")).resolve(name);
	}

	private static StoreFileRequest store(String replier, Path file, String name) {
		StoreFileRequest request = new StoreFileRequest();
		request.setRequesterServiceID(Platform.REQUESTER);
		request.setReplierServiceID(replier);
		request.setFilePath(file.toString());
		// A null name leaves the file name unset, which storeFile must refuse.
		if (null != name) {
			request.setFileName(name);
		}
		return request;
	}

	private static RetrieveFileRequest retrieve(String replier, String identifier) {
		RetrieveFileRequest request = new RetrieveFileRequest();
		request.setRequesterServiceID(Platform.REQUESTER);
		request.setReplierServiceID(replier);
		if (null != identifier) {
			request.setFileIdentifier(identifier);
		}
		return request;
	}
}
