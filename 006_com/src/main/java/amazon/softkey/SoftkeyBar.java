package amazon.softkey;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SoftkeyBar is the data model that defines the contents of a
 * soft key bar. There cannot be more than SoftkeyBar.MAX_SOFTKEYS.
 * <p>
 * A SoftkeyBar can be converted into a Parcelable object, using
 * the standard methods defined in that interface.
 */
public class SoftkeyBar implements Parcelable {

  /**
   * Maximum amount of soft keys.
   */
  public static final int MAX_SOFTKEYS            = 6;

  
  /**
   * Creates a SoftkeyBar out of a parcel.
   */
  public SoftkeyBar(Parcel in) {
    // Always throws RuntimeException, whatever the Parcel holds, so no SoftkeyBar can be built
    // through this constructor.
    throw new RuntimeException("Stub!");
  }
  
  
  /**
   * Gets the optional SoftkeyBarListener that is notified
   * when the SoftkeyBar is expanded or collapsed.
   *
   * @return The reference to the current instance of SoftkeyBarListener.
   */  
  public SoftkeyBarListener getSoftkeyBarListener() {
    throw new RuntimeException("Stub!");
  }


  /**
   * Sets a SoftkeyBarListener to receive events from the SoftkeyBar.
   *  
   * @param softkeyBarListener The listener we are registering for
   *                           Softkeybar events.
   */
  public void setSoftkeyBarListener(SoftkeyBarListener softkeyBarListener) {
    // Throws instead of storing the listener, so getSoftkeyBarListener never hands back what was
    // passed here.
    throw new RuntimeException("Stub!");
  }


  /**
   * Returns the SoftkeyListener that is notified when the soft keys
   * on the SoftkeyBar are clicked.
   *  
   * @return The reference to the current instance of SoftkeyListener.
   */
  public SoftkeyListener getSoftkeyListener() {
    throw new RuntimeException("Stub!");
  }


  /**
   * Sets the SoftkeyListener to receive events from the soft keys that 
   * are defined in the SoftkeyBar.
   *  
   * @param softkeyListener The listener we are registering for Softkeys
   *                        events.
   */
  public void setSoftkeyListener(SoftkeyListener softkeyListener) {
    // The key listener is not stored either; this setter and its getter both throw.
    throw new RuntimeException("Stub!");
  }


  @Override
  public int describeContents() {
    throw new RuntimeException("Stub!");
  }


  @Override
  public void writeToParcel(Parcel dst, int flags) {
    // Throws RuntimeException for every destination and flags value, a null Parcel included, so
    // nothing is ever written.
    throw new RuntimeException("Stub!");
  }


  /**
   * Returns the package name of the application that has a bar registered.
   */
  public String getAppPackage() {
    throw new RuntimeException("Stub!");
  }


  /**
   * Creates a new {@link Softkey} object with no icon.
   * 
   * @param id The identifier for this key.
   */
  public Softkey addSoftkey(int id) {
    // All three addSoftkey overloads throw the same RuntimeException; none returns a Softkey or
    // changes the count.
    throw new RuntimeException("Stub!");
  }


  /**
   * Creates a new {@link Softkey} object.
   * 
   * @param id The identifier for this key.
   * @param res The resource ID for this key's icon.
   */
  public Softkey addSoftkey(int id, int res) {
    throw new RuntimeException("Stub!");
  }

 
  /**
   * Creates a new {@link Softkey} object.
   * 
   * @param id The identifier for this key.
   * @param res The resource ID for this key's icon.
   * @param contentDescription A short description of this key.
   */
  public Softkey addSoftkey(int id, int res, String contentDescription) {
    throw new RuntimeException("Stub!");
  }

  
  /**
   * Retrieves the {@link Softkey} info for a given position.
   * 
   * @param index The position for the desired key.
   *
   * @return The Softkey object at that index.
   */
  public Softkey getSoftkey(int index) {
    // Throws for every index, in range or not, so the caller sees RuntimeException rather than an
    // index error.
    throw new RuntimeException("Stub!");
  }

  
  /**
   * Removes the key at some position.
   * 
   * @param index The position for the desired key.
   *
   * @return The Softkey object at that index.
   */
  public Softkey removeSoftkey(int index) {
    throw new RuntimeException("Stub!");
  }

  /**
   * Removes all Softkeys from the soft key bar.
   */
  public void removeAll() {
    // Throws even on a bar with no keys, so clearing is never a silent no-op here.
    throw new RuntimeException("Stub!");
  }
  
  
  /**
   * Indicates how many Softkeys were defined in this SoftkeyBar.
   */
  public int getTotalSoftkeys() {
    throw new RuntimeException("Stub!");
  }
  
  
  /**
   * Sets if the SoftkeyBar will be in game mode.
   */
  public void setGameMode(boolean activate) {
    // Game mode is not recorded; both this setter and isGameMode throw.
    throw new RuntimeException("Stub!");
  }
  
  
  /** 
   * Returns if the SoftkeyBar is in game mode.
   */
  public boolean isGameMode() {
    throw new RuntimeException("Stub!");
  }
  
}
