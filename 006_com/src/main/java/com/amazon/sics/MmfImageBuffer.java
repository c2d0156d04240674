package com.amazon.sics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.locks.Lock;

/**
 * One block of the cold start ready file: a header naming the image it holds, and its pixels at
 * {@link SicsMmfManager#getBytesPerPixel()} bytes each. The header is read when the block is made,
 * so images stored by an earlier run come back.
 * <p>
 * Header: identifier length, identifier bytes (UTF-8, padded to
 * {@link SicsMmfManager#getMaxFileIdentifierLength()}), width, height, format, transparency,
 * buffer width, buffer height, committed flag.
 */
class MmfImageBuffer implements IImageBuffer {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Lock lock;
    private final int width;
    private final int height;
    private final ByteBuffer mmfBuffer;
    private final int headerPosition;
    private final int contentPosition;
    private final SicsMmfImageBufferAllocator allocator;
    private final SicsInternalConfig config;
    private volatile ImageDescriptor descriptor;

    MmfImageBuffer(final Lock lock, final int width, final int height, final ByteBuffer mmfBuffer,
            final int headerPosition, final int contentPosition, final SicsMmfImageBufferAllocator allocator,
            final SicsInternalConfig config) {
        this.lock = lock;
        this.width = width;
        this.height = height;
        this.mmfBuffer = mmfBuffer;
        this.headerPosition = headerPosition;
        this.contentPosition = contentPosition;
        this.allocator = allocator;
        this.config = config;
        this.descriptor = readHeader();
    }

    @Override
    public ImageDescriptor getDescriptor() {
        return descriptor;
    }

    void setDescriptor(final ImageDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Writes the header of the described image of the given size; a negative size marks the block
     * free.
     */
    void commit(final int imageWidth, final int imageHeight) {
        lock.lock();
        try {
            final ByteBuffer header = mmfBuffer.duplicate();
            header.position(headerPosition);
            final ImageDescriptor desc = descriptor;
            if (imageWidth < 0 || imageHeight < 0 || desc == null) {
                header.putInt(0);
                header.position(headerPosition + 4 + SicsMmfManager.getMaxFileIdentifierLength() + 6 * 4);
                header.putInt(0);
                return;
            }
            final byte[] id = identifierToString(desc.getFileIdentifier()).getBytes(UTF8);
            header.putInt(id.length);
            header.put(id);
            header.position(headerPosition + 4 + SicsMmfManager.getMaxFileIdentifierLength());
            header.putInt(imageWidth);
            header.putInt(imageHeight);
            header.putInt(desc.getFormat().ordinal());
            header.putInt(desc.hasTransparency() ? 1 : 0);
            header.putInt(width);
            header.putInt(height);
            header.putInt(1);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The block keeps its contents on disk; only this object lets go of them.
     */
    void recycle() {
        descriptor = null;
    }

    @Override
    public void write(final Bitmap source) throws SicsInternalException {
        final ImageDescriptor desc = descriptor;
        if (desc == null || source == null) {
            throw new SicsInternalException(SicsError.Type.Other, "Nothing to write into an unallocated MMF block");
        }
        if (source.getWidth() != desc.getWidth() || source.getHeight() != desc.getHeight()
                || source.getWidth() > width || source.getHeight() > height) {
            throw new SicsInternalException(SicsError.Type.Other, String.format(
                    "Bitmap of %dx%d does not fit the MMF block of %s", source.getWidth(), source.getHeight(), desc));
        }
        if (identifierToString(desc.getFileIdentifier()).getBytes(UTF8).length > SicsMmfManager.getMaxFileIdentifierLength()) {
            throw new SicsInternalException(SicsError.Type.Other, "File identifier too long for the CSR file: " + desc.getFileIdentifier());
        }
        final Bitmap pixels = source.getConfig() == Bitmap.Config.ARGB_8888 ? source : source.copy(Bitmap.Config.ARGB_8888, false);
        lock.lock();
        try {
            pixels.copyPixelsToBuffer(contentSlice(desc.getWidth(), desc.getHeight()));
        } finally {
            lock.unlock();
        }
        commit(desc.getWidth(), desc.getHeight());
    }

    @Override
    public Bitmap read() throws SicsInternalException {
        final ImageDescriptor desc = descriptor;
        if (desc == null) {
            throw new SicsInternalException(SicsError.Type.Other, "MMF block holds no image");
        }
        final Bitmap bitmap = Bitmap.createBitmap(desc.getWidth(), desc.getHeight(), Bitmap.Config.ARGB_8888);
        lock.lock();
        try {
            bitmap.copyPixelsFromBuffer(contentSlice(desc.getWidth(), desc.getHeight()));
        } finally {
            lock.unlock();
        }
        return bitmap;
    }

    @Override
    public IDrawableBuilder getDrawableBuilder(final Resources resources) {
        final Bitmap pixels;
        try {
            pixels = read();
        } catch (final SicsInternalException e) {
            return null;
        }
        return new IDrawableBuilder() {
            @Override
            public Drawable build() {
                return new BitmapDrawable(resources, pixels);
            }
        };
    }

    @Override
    public void release() {
        allocator.deallocate(this);
    }

    private ByteBuffer contentSlice(final int imageWidth, final int imageHeight) {
        final ByteBuffer content = mmfBuffer.duplicate();
        content.position(contentPosition);
        final ByteBuffer slice = content.slice();
        slice.limit(imageWidth * imageHeight * SicsMmfManager.getBytesPerPixel());
        return slice;
    }

    private ImageDescriptor readHeader() {
        lock.lock();
        try {
            final ByteBuffer header = mmfBuffer.duplicate();
            header.position(headerPosition);
            final int idLength = header.getInt();
            if (idLength <= 0 || idLength > SicsMmfManager.getMaxFileIdentifierLength()) {
                return null;
            }
            final byte[] id = new byte[idLength];
            header.get(id);
            header.position(headerPosition + 4 + SicsMmfManager.getMaxFileIdentifierLength());
            final int imageWidth = header.getInt();
            final int imageHeight = header.getInt();
            final int format = header.getInt();
            final boolean hasTransparency = header.getInt() != 0;
            final int bufferWidth = header.getInt();
            final int bufferHeight = header.getInt();
            final boolean committed = header.getInt() != 0;
            if (!committed || format < 0 || format >= SicsImageFormat.values().length
                    || imageWidth <= 0 || imageHeight <= 0 || imageWidth > width || imageHeight > height) {
                return null;
            }
            final IFileIdentifier fileId = identifierFromString(new String(id, UTF8));
            if (fileId == null) {
                return null;
            }
            return new ImageDescriptor(fileId, imageWidth, imageHeight, bufferWidth, bufferHeight,
                    SicsImageFormat.values()[format], hasTransparency);
        } finally {
            lock.unlock();
        }
    }

    private String identifierToString(final IFileIdentifier fileId) {
        if (config.getFileIdentifierFactory() == null && fileId instanceof FileIdentifier) {
            return ((FileIdentifier) fileId).toStoredString();
        }
        return fileId.toString();
    }

    private IFileIdentifier identifierFromString(final String stored) {
        final IFileIdentifier.Factory factory = config.getFileIdentifierFactory();
        return factory != null ? factory.fromString(stored) : FileIdentifier.fromStoredString(stored);
    }

    @Override
    public String toString() {
        return "MmfImageBuffer[" + descriptor + " @" + contentPosition + "]";
    }
}
