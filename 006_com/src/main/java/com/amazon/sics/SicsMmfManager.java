package com.amazon.sics;

import com.amazon.sau.Utils;
import com.amazon.sau.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Manages a single memory mapped file. */
final class SicsMmfManager {
    private static final String INTERNAL_TAG = Utils.getTag(SicsMmfManager.class); /** Class tag for logging. */

    private final SicsInternalConfig config; /** Library configuration. */
    private final Logger             log;    /** Internal library logger. */

    /* Update this number whenever the structure of the file header or of any data block header changes in
     * a non-backward compatible way. A new version of the CSR cache will cause the MMF to be *reset*. */
    private static final int    FORMAT_VERSION = 8;          /** Format version number. */
    /**
     * The mapping below is READ_WRITE, which needs a file opened for writing; a read-only mode
     * would make the map call fail.
     */
    private static final String ACCESS_MODE    = "rw";       /** MMF access mode. */
    /**
     * Each block header reserves this many bytes for the identifier no matter how long it is, so
     * changing it changes the file layout.
     */
    private static final int    MAX_FILE_IDENTIFIER_LENGTH = /** Maximum allowed file identifier length in bytes. */
            500;                                             
    private static final FileChannel.MapMode MAP_MODE = FileChannel.MapMode.READ_WRITE; /** Protection mode of mmf. */

    /***********************************************************************************************/
    private static final int FILE_HEADER_SIZE = 0 /** Size of the file header in bytes. */
            + 4 // int version
            + 4 // int size
            + 4 // int imageMaxWidth
            + 4 // int imageMaxHeight
            ;
    /**
     * Returns the size of the file header in bytes.
     * @return The size of the header. */
    public static int getFileHeaderSize() { return SicsMmfManager.FILE_HEADER_SIZE; }

    /***********************************************************************************************/
    private static final int BLOCK_HEADER_SIZE = 0 /** Size of each CSR block header in bytes. */
            + 4
            + MAX_FILE_IDENTIFIER_LENGTH           // byte[] file identifier
            + 4
            + 4
            + 4
            + 4
            + 4
            + 4
            + 4
            ;
    /** Returns the header size of a block within the memory mapped file.
     * @return The number of bytes. */
    public static int getBlockHeaderSize() { return SicsMmfManager.BLOCK_HEADER_SIZE; }

    /***********************************************************************************************/
    /** The number of bytes allocated inside the mmf for each file identifier. */
    public static int getMaxFileIdentifierLength() { return SicsMmfManager.MAX_FILE_IDENTIFIER_LENGTH; }

    /** Number of bytes used to store each pixel in the mmf. */
    private static final int BYTES_PER_PIXEL = 4;

    /** Returns the number of bytes used to store each pixel in the mmf. */
    public static int getBytesPerPixel() { return SicsMmfManager.BYTES_PER_PIXEL; }

    /***********************************************************************************************/
    public static int getFormatVersion() { return FORMAT_VERSION; } /** Returns the format version number. */

    /** The position inside the mmf where the first block's content (NOT its header!) begins. */
    private final int firstBlockContentPosition;

    private RandomAccessFile  mmfFile;   /** File object for MMF. */
    private MappedByteBuffer  mmfBuffer; /** Memory-mapped file contents. */

    /**
     * Constructor.
     * @param config Library configuration options. */
    public SicsMmfManager(final SicsInternalConfig config) {
        // A null config or an empty pool is rejected before any file is touched.
        if (config == null) {
            throw new IllegalArgumentException("Config cannot be null.");
        } else if (config.getCsrCacheFile().getName() == null) {
            throw new IllegalArgumentException("MMF filename cannot be null.");
        } else if (config.getCsrCacheSize() <= 0) {
            throw new IllegalArgumentException("Cannot create a MMF manager for a pool size of 0.");
        }
        
        this.config = config;
        this.log    = new Logger(INTERNAL_TAG, config.getName(), config.getLogLevel());

        // All block headers sit together after the file header, and all block contents follow
        // them. With 10 blocks: 16 + 10 * 532 = 5336.
        firstBlockContentPosition = SicsMmfManager.getFileHeaderSize() + getNumBlocks() * 
                                    SicsMmfManager.getBlockHeaderSize();
        
        init();
    }

    public final String getFilePath()    { return config.getCsrCacheFile().getAbsolutePath();}
    public final int    getBlockContentSize() {
        // Every block reserves room for the largest padded image. For example, 256 x 256 padded
        // gives 256 * 256 * 4 = 262144 bytes.
        return config.getPaddedImageMaxWidth() * config.getPaddedImageMaxHeight() * SicsMmfManager.BYTES_PER_PIXEL;
    }

    // Returns the number of CSR blocks in this file: equal to the CSR cache size.
    public final int    getNumBlocks() { return config.getCsrCacheSize(); }

    /**
     * Returns the block header position of a particular block within the memory mapped file.
     * @param index The index of the block for which to return the header position. Must be within [0, getNumBlocks()[. 
     * @return The header position.
     * @throws IllegalArgumentException Thrown if invalid index was given. */
    public final int getBlockHeaderPosition(final int index) {
        if (index >= getNumBlocks()) { throw new IllegalArgumentException("Index out of bounds"); }
        
        // Block headers are 532 bytes each (4 + 500 + 7 * 4) after the 16-byte file header. For
        // example, index 2 starts at 16 + 2 * 532 = 1080.
        return SicsMmfManager.getFileHeaderSize() + SicsMmfManager.getBlockHeaderSize() * index;
    }

    /**
     * Returns the block content position of a particular block within the memory mapped file.
     * @param index The index of the block for which to return the content position. Must be within [0, getNumBlocks()[. 
     * @return The content position.
     * @throws IllegalArgumentException Thrown if invalid index was given. */
    public final int getBlockContentPosition(final int index) {
        if (index >= getNumBlocks()) { throw new IllegalArgumentException("Index out of bounds"); }

        // Block contents are packed back to back with no gaps, so index i starts i whole content
        // sizes after the first.
        return firstBlockContentPosition + getBlockContentSize() * index;
    }

    public final int getFileSize() {
        // Positions and sizes are int, so header plus all blocks must stay below
        // Integer.MAX_VALUE. For example, 10 blocks of 262144 content bytes gives 16 + 10 *
        // (262144 + 532) = 2626776.
        return getFileHeaderSize() + getNumBlocks() * (getBlockContentSize() + getBlockHeaderSize());
    }
    public final ByteBuffer getMmfBuffer() { return mmfBuffer; }                                             

    /**
     * Opens the MMF file, then checks that it is compatible; if not, deletes and recreates it. */
    private void init() {
        // The file has to be mapped first, because the compatibility check reads the header
        // through the mapped buffer.
        openFile();
        
        // Check if MMF is compatible.
        boolean mmfIsCompatible = checkCompatible();
        
        if (!mmfIsCompatible) {
            log.i("Incompatible MMF detected: deleting and recreating.");
            // Any header mismatch throws away every cached block, because the block layout depends
            // on the header values.
            reset();
        }
    }

    /** Opens the MMF file and maps it to memory. */
    private void openFile() {
        final File file = new File(getFilePath()); /** Underlying file object. */
        final File dir  = file.getParentFile();    /** Directory to contain the file. */

        // Open the underlying file.
        if (!dir.exists() && !dir.mkdirs()) { // Create the directory within which the MMF will reside if it does not exist.
            throw new IllegalStateException("Failed to create directory that should contain MMF: is the disk full or read-only?");
        }
        try { mmfFile = new RandomAccessFile(file, SicsMmfManager.ACCESS_MODE); }
        catch (FileNotFoundException exception) {
            throw new IllegalStateException("Unable to create the file necessary for MMF caching: is the disk full?", exception);
        }

        // Map the file.
        try { mmfBuffer = mmfFile.getChannel().map(SicsMmfManager.MAP_MODE, 0, getFileSize());}
        catch (IOException exception) {
            // The file is closed before throwing so the handle is not left open. If closing also
            // fails, that exception is thrown in place of the mapping one.
            try { mmfFile.close(); }
            catch (IOException e) { throw new IllegalStateException("Unable to close file used in MMF cache: ", e); }
            throw new IllegalStateException("Unable to map file to memory: ", exception);
        }
    }

    /** Closes the MMF file. */
    private void closeFile() {
        // Closing the file does not unmap the buffer. Nulling it only drops this manager's
        // reference.
        try { if (mmfFile != null) { mmfFile.close(); } }
        catch (final Exception exception) { log.w(exception, "Failed to close MMF: "); }
        
        mmfBuffer = null;
    }
    
    /**
     * @return True if the MMF header matches the current configuration; false otherwise. */
    private boolean checkCompatible() {
        boolean compatible = true;
        // The header is the first 16 bytes, so reading starts at 0 whatever position the buffer
        // was left at.
        mmfBuffer.position(0);
        try {
            // Check MMF header is compatible and logs the MMF header values.
            class MismatchException extends Exception {
                private static final long serialVersionUID = 1L;

                public MismatchException(final String description, final int current, final int required) {
                    super("MMF header mismatch (" + description + "): [current=" + current + ", required=" + required + "]");
                }
            } 
            // The fields are read in the same order writeHeader writes them: version, block count,
            // width, height.
            int version = mmfBuffer.getInt();
            if (SicsMmfManager.getFormatVersion() != version) {
                throw new MismatchException("format version", version, SicsMmfManager.getFormatVersion());
            }

            int size = mmfBuffer.getInt();
            if (getNumBlocks() != size) {
                throw new MismatchException("size", size, getNumBlocks());
            }
            int imageMaxWdth = mmfBuffer.getInt();
            if (config.getPaddedImageMaxWidth() != imageMaxWdth) {
                throw new MismatchException("max width", imageMaxWdth, config.getPaddedImageMaxWidth());
            }
            int imageMaxHght = mmfBuffer.getInt();
            if (config.getPaddedImageMaxHeight() != imageMaxHght) {
                throw new MismatchException("max height", imageMaxHght, config.getPaddedImageMaxHeight());
            }
            log.i("MMF compatibility check:");
            log.i("Format version:   %d", version);
            log.i("Number of blocks: %d", size);
            log.i("Maximum width:    %d", imageMaxWdth);
            log.i("Maximum height:   %d", imageMaxHght);
        } catch (Exception e) {
            // Any failure here, including reading a short or unwritten header, marks the file
            // incompatible instead of ending start-up.
            log.i("Failed to read MMF file header: " + e.getMessage() + " This is normal during OTA and first time execution.");
            compatible = false;
        }
        return compatible;
    }

    /** Closes the file, deletes it from the device, and re-opens it; the MMF header is set. */
    private void reset() {
        closeFile();

        // Then delete the MMF file and reopen.
        File file = new File(getFilePath());
        if (file.exists()) {
            log.w("Deleting MMF.");
            // A failed delete does not stop the reset: openFile reopens the same path and
            // writeHeader overwrites the header.
            if (!file.delete()) { log.w("Failed to delete MMF file!"); } // This error should not be fatal.
        }
        openFile(); // Reopen.
        // The header is written only on reset, so a file that passes the check keeps its existing
        // blocks.
        writeHeader();
    }

    /** Prepares to shutdown this manager instance. */
    public void shutdown() { closeFile(); }

    private void writeHeader() {
        // This can only be called after openFile has succeeded.
        if (mmfBuffer == null) { throw new IllegalStateException("Cannot write header if MMF buffer is null!"); }

        mmfBuffer.position(0);
        mmfBuffer.putInt(SicsMmfManager.getFormatVersion());
        mmfBuffer.putInt(getNumBlocks());
        mmfBuffer.putInt(config.getPaddedImageMaxWidth());
        mmfBuffer.putInt(config.getPaddedImageMaxHeight());
    }
}
