package com.amazon.sics;

/**
 * Describes the image an {@link IImageBuffer} holds: whose it is, its size, the size of the
 * buffer around it and its pixel format.
 */
final class ImageDescriptor {
    private final IFileIdentifier fileIdentifier;
    private final int width;
    private final int height;
    private final int bufferWidth;
    private final int bufferHeight;
    private final SicsImageFormat format;
    private final boolean hasTransparency;

    /**
     * @param bufferWidth the width the buffer has room for, or -1 if it is the image's own.
     * @param bufferHeight the height the buffer has room for, or -1 if it is the image's own.
     */
    ImageDescriptor(final IFileIdentifier fileIdentifier, final int width, final int height, final int bufferWidth,
            final int bufferHeight, final SicsImageFormat format, final boolean hasTransparency) {
        this.fileIdentifier = fileIdentifier;
        this.width = width;
        this.height = height;
        this.bufferWidth = bufferWidth < 0 ? width : bufferWidth;
        this.bufferHeight = bufferHeight < 0 ? height : bufferHeight;
        this.format = format;
        this.hasTransparency = hasTransparency;
    }

    IFileIdentifier getFileIdentifier() {
        return fileIdentifier;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getBufferWidth() {
        return bufferWidth;
    }

    int getBufferHeight() {
        return bufferHeight;
    }

    SicsImageFormat getFormat() {
        return format;
    }

    boolean hasTransparency() {
        return hasTransparency;
    }

    @Override
    public String toString() {
        return fileIdentifier + " " + width + "x" + height + " " + format + (hasTransparency ? " alpha" : "");
    }
}
