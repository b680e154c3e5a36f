package com.dorvitra.platformsdk.utilities;

import com.dorvitra.platformsdk.businesstypes.PlatformSDKConfig;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class watches the configuration directory for changes to the
 * configuration file (PCA_Configuration.xml). Whenever this file is created or
 * modified, the configuration is de-serialized again and reloaded in platform
 * SDK.
 */
public class FileWatcher extends Thread {

    private static final Logger LOG = LoggerFactory.getLogger(FileWatcher.class);
    /**
     * Relative to the working directory; it is made absolute before registration.
     */
    private static final String CONFIGPACKAGEPATH = Paths.get("src", "main", "resources").toString();

    // WatchServiceobject used to receive file system events
    private WatchService watcher = null;

    // Registered watch keys and their watched paths.
    private Map<WatchKey, Path> keys;

    // Keeps the watcher thread polling while true
    private boolean watchFile = true;

    /**
     * The path must be a directory, since WatchService only registers directories. Failures are
     * only logged.
     */
    public void registerWatcherForFile(String filepath) {

	File file = new File(filepath);
	Path path = Paths.get(file.getAbsolutePath());

	try {
	    WatchKey watchKey = path.register(this.watcher, StandardWatchEventKinds.ENTRY_MODIFY,
		    StandardWatchEventKinds.ENTRY_CREATE);
	    this.keys.put(watchKey, path);
	} catch (Exception e) {
	    LOG.error("Exception in registering filr to watcher, filepath: {}", path);
	}
    }

    public void initialize() {
	try {
	    this.watcher = FileSystems.getDefault().newWatchService();
	    this.keys = new HashMap<WatchKey, Path>();
	    this.watchFile = true;
	    setName("SDK Watcher Thread");
	    // The thread starts before the directory is registered and sees events only for registered
	    // keys.
	    start();
	    // Register watcher for the directory holding the configuration file
	    registerWatcherForFile(CONFIGPACKAGEPATH);
	} catch (Exception e) {
	    LOG.error("Exception in creating file watcher");
	}
    }

    public void stopWatcher() {
	// The interrupt ends the current poll, so the loop ends at once.
	this.watchFile = false;
	interrupt();
    }

    @Override
    public void run() {
	try {
	    WatchKey wkey = null;
	    while (this.watchFile) {

		// poll for file system events on the WatchService
		// Thread will wait at this point for a configured time and then move to watch file.
		wkey = this.watcher.poll(60, TimeUnit.SECONDS);
		// poll returns null on timeout, in which case watchFile does nothing.
		watchFile(wkey);
	    }
	} catch (InterruptedException e) {
	    LOG.debug("file watcher stopped");
	} catch (Exception e) {
	    LOG.error("Exception in creating file watcher");
	} catch (ThreadDeath th) {
	    LOG.error("file watcher : Exception '{}'", th);
	    throw th;
	} finally {
	    try {
		this.watcher.close();
	    } catch (Exception e) {
		LOG.error("Exception in closing file watcher");
	    }
	}
    }

    private void watchFile(WatchKey watchkey) throws JAXBException {
	for (WatchKey wkey = watchkey; wkey != null;) {
	    // get list of events from key
	    Path dir = this.keys.get(wkey);
	    if (dir == null) {
		wkey.pollEvents();
		wkey.reset();
		wkey = this.watcher.poll();
		continue;
	    }
	    List<WatchEvent<?>> events = wkey.pollEvents();

	    WatchEvent.Kind<?> kind = null;

	    for (WatchEvent<?> watchEvent : events) {
		kind = watchEvent.kind();

		if (StandardWatchEventKinds.ENTRY_MODIFY.equals(kind)
			|| StandardWatchEventKinds.ENTRY_CREATE.equals(kind)) {
		    Path path = (Path) watchEvent.context();
		    // The event context is the name relative to the watched directory, so only the bare
		    // file name matches.
		    if (path.toString().equals("PCA_Configuration.xml")) {
			// Reload the updated configuration in platform SDK.
			PlatformSDKConfig.deSerializeXML();
		    }
		}
	    }

	    // clear list of previous events
	    wkey.reset();
	    // The key was reset above so it keeps reporting. The non-blocking poll drains further
	    // queued keys and ends the loop on null.
	    wkey = this.watcher.poll();
	}
    }
}
