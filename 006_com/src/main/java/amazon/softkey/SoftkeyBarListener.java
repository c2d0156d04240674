package amazon.softkey;

/**
 * Listener for the SoftkeyBar to receive events relevant to 
 * the bar.
 */
public interface SoftkeyBarListener {
  
  /**
   * The softkey bar was expanded.
   */
  void onSoftkeyBarExpanded();
  
  
  /**
   * The softkey bar was collapsed.
   */
  void onSoftkeyBarCollapsed();
}
