package de.jallefen.app.lock;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * Lets only one workbench run per user: an exclusive lock on
 * &lt;user.home&gt;/.workbench/.lock, held until the JVM ends.
 */
public class FApplicationLock {

	private static final FLogger sLogger = FLoggerFactory.getLogger(FApplicationLock.class);

	// kept open for the life of the JVM; closing would release the lock
	private static FileChannel sChannel;

	private static FileLock sLock;

	/**
	 * Takes the lock.
	 * 
	 * @return true if got, false if another process or this JVM holds it already
	 */
	public boolean lockApplication() {
		synchronized (FApplicationLock.class) {
			// A second call in the same JVM fails, even after a first call succeeded.
			if (sLock != null) {
				return false;
			}
			File tDir = new File(System.getProperty("user.home"), ".workbench");
			// The result of mkdirs is not checked; a missing directory shows up as an IOException
			// below.
			tDir.mkdirs();
			try {
				FileChannel tChannel = new RandomAccessFile(new File(tDir, ".lock"), "rw").getChannel();
				FileLock tLock;
				try {
					// tryLock does not wait; it returns null when another process holds the lock.
					tLock = tChannel.tryLock();
				} catch (OverlappingFileLockException tException) {
					// held through another channel of this JVM; closing ours could release it
					return false;
				}
				if (tLock == null) {
					tChannel.close();
					return false;
				}
				// Kept in static fields so the channel stays open, and the lock held, while the
				// JVM runs.
				sChannel = tChannel;
				sLock = tLock;
				return true;
			} catch (IOException tException) {
				sLogger.error("cannot lock " + tDir.getPath() + File.separator + ".lock", tException);
				return false;
			}
		}
	}
}
