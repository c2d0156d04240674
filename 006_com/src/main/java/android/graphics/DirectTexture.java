package android.graphics;

import android.content.res.Resources;

import java.io.FileDescriptor;
import java.nio.ByteBuffer;

/**
 * A texture whose pixels can be changed directly.
 */
public class DirectTexture {
  /**
   * Throws UnsupportedOperationException, a RuntimeException subclass, so callers catching
   * RuntimeException also catch it.
   */
  public DirectTexture() {
    throw new UnsupportedOperationException("Stub!");
  }

  /**
   * Allocates a texture.
   * 
   * @param w is texture width
   * @param h is texture height
   * @param pf is the pixel format of the texture
   */
  public void allocate(int w, int h, int pf) {
    // Throws before any width, height or pixel format is checked, so zero or negative sizes fail
    // the same way.
    throw new UnsupportedOperationException("Stub!");
  }
  
  /**
   * Tears down a texture.
   */
  public void free() {
    throw new UnsupportedOperationException("Stub!");
  }
  
  /**
   * Recycles the current texture. 
   */
  public void recycle() {
    throw new UnsupportedOperationException("Stub!");
  }

  /**
   * Locks the DirectTexture's backing buffer to use as a byte buffer of pixels. 
   * Call {@link #unlockBuffer()} upon completing the editing of the buffer.
   *
   * @return A byte buffer. 
   */
  public ByteBuffer lockBuffer() {
    // Throws before any lock is taken, so no buffer exists and no unlockBuffer call is owed
    // afterwards.
    throw new UnsupportedOperationException("Stub!");
  }
  
  /**
   * Unlocks a previous locked direct texture's backing buffer.
   */
  public void unlockBuffer() {
    throw new UnsupportedOperationException("Stub!");
  }

  /**
   * Allocates texture and decodes <code>fd</code> into it.
   *
   * @param fd <code>FileDescriptor</code> to load. 
   */
  public void allocateFromImage(FileDescriptor fd) {
    throw new UnsupportedOperationException("Stub!");
  }

  /**
   * Allocates texture and decodes the resource specified by <code>resources</code> and
   * <code>resID</code> into it.
   *
   * @param resources Resources.
   * @param resID Resource id to load.
   */
  public void allocateFromImage(Resources resources, int resID) {
    throw new UnsupportedOperationException("Stub!");
  }

  /**
   * Allocates texture and decodes <code>byte[]</code> into it.
   *
   * @param array Array to load.
   * @param offset Start of array.
   * @param length Length of array to load.       
   */
  public void allocateFromImage(byte[] array, int offset, int length) {
    // Throws without checking array, offset or length; a null array or a range past the end gives
    // the same UnsupportedOperationException.
    throw new UnsupportedOperationException("Stub!");
  }
  
  /**
   * Allocates texture and decodes the JPEG in <code>fd</code> into it.
   *
   * @param fd <code>FileDescriptor</code> to load. 
   * @param flags Decoding flags.
   */
   public void allocateFromJpeg(FileDescriptor fd, int flags) {
    // The flags value is never read, since the body throws first.
    throw new UnsupportedOperationException("Stub!");
  }

  /**
   * Returns the texture's width.
   */
  public int getWidth() {
    throw new UnsupportedOperationException("Stub!");
  }

  /**
   * Returns the texture's height.
   */
  public int getHeight() {
    throw new UnsupportedOperationException("Stub!");
  }
  
  /**
   * Returns the texture's byte stride.
   */
  public int getByteStride() {
    throw new UnsupportedOperationException("Stub!");
  }
  
  /**
   * Returns the texture's pixel stride.
   */
  public int getPixelStride() {
    throw new UnsupportedOperationException("Stub!");
  }
  
  /**
   * Returns the texture's pixel format.
   */
  public int getPixelFormat() {
    throw new UnsupportedOperationException("Stub!");
  }

  /**
   * Returns true if the texture is or was marked as having an alpha channel.
   */
  public boolean hasAlpha() {
    // Nothing is stored by setHasAlpha, so this never reflects an earlier call; both throw.
    throw new UnsupportedOperationException("Stub!");
  }

  /**
   * Indicates that the texture has an alpha channel.
   *
   * @param hasAlpha Indicated whether the texture has an alpha channel.
   */
  public void setHasAlpha(boolean hasAlpha) {
    throw new UnsupportedOperationException("Stub!");
  }
}
