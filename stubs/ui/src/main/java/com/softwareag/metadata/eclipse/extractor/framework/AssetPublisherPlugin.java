// Stand-in for the vendor's com.softwareag.metadata.eclipse.extractor.framework.AssetPublisherPlugin:
// the plug-in that extracts and publishes metadata. Its read/write lock is held while metadata is
// being extracted; others try to take it before they read the metadata.
package com.softwareag.metadata.eclipse.extractor.framework;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AssetPublisherPlugin {

    private static AssetPublisherPlugin plugin;

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public static synchronized AssetPublisherPlugin getDefault() {
        if (plugin == null) {
            plugin = new AssetPublisherPlugin();
        }
        return plugin;
    }

    /** Takes the lock unless it stays held by someone else for a second; true when taken. */
    public boolean tryAcquireAssetPublisherReadWriteLock() throws InterruptedException {
        return lock.writeLock().tryLock(1, TimeUnit.SECONDS);
    }

    public void releaseAssetPublisherReadWriteLock() {
        if (lock.writeLock().isHeldByCurrentThread()) {
            lock.writeLock().unlock();
        }
    }
}
