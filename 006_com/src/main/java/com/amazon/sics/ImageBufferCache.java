package com.amazon.sics;

import com.amazon.sau.ParamCheck;
import com.amazon.sau.Utils;
import com.amazon.sau.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * An {@link IImageBufferCache} that holds at most a fixed number of buffers. It is shared by the
 * transitions running on several threads, so every access takes the lock.
 */
class ImageBufferCache implements IImageBufferCache {
    private static final String INTERNAL_TAG = Utils.getTag(ImageBufferCache.class);

    private final Lock lock;
    private final String name;
    private final int capacity;
    private final Map<IFileIdentifier, IImageBuffer> buffers = new LinkedHashMap<>();
    private final Logger log;

    ImageBufferCache(final Lock lock, final String name, final int capacity, final SicsInternalConfig config) {
        ParamCheck.notNull(lock);
        this.lock = lock;
        this.name = name;
        this.capacity = capacity;
        this.log = new Logger(INTERNAL_TAG, name, config.getLogLevel());
    }

    @Override
    public void addImage(final IImageBuffer imageBuffer) throws SicsInternalException {
        ParamCheck.notNull(imageBuffer);
        final ImageDescriptor descriptor = imageBuffer.getDescriptor();
        if (descriptor == null) {
            throw new SicsInternalException(SicsError.Type.Other, "Cannot cache an empty image buffer in " + name);
        }
        lock.lock();
        try {
            final IImageBuffer existing = buffers.get(descriptor.getFileIdentifier());
            if (existing != null && existing != imageBuffer) {
                throw new SicsInternalException(SicsError.Type.Other,
                        "Image " + descriptor.getFileIdentifier() + " is already in " + name);
            }
            if (existing == null && buffers.size() >= capacity) {
                throw new SicsInternalException(SicsError.Type.CacheOverflowError,
                        "Cache " + name + " is full (" + capacity + " images)");
            }
            buffers.put(descriptor.getFileIdentifier(), imageBuffer);
            log.v("Added %s to %s (%d/%d)", descriptor, name, buffers.size(), capacity);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public IImageBuffer getImage(final IFileIdentifier fileId) {
        lock.lock();
        try {
            return buffers.get(fileId);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public IImageBuffer removeImage(final IFileIdentifier fileId) {
        lock.lock();
        try {
            return buffers.remove(fileId);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getCount() {
        lock.lock();
        try {
            return buffers.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Collection<IFileIdentifier> getAllFileIdentifiers() {
        lock.lock();
        try {
            return new ArrayList<>(buffers.keySet());
        } finally {
            lock.unlock();
        }
    }
}
