// The soft-key bar SDK's key, beside the checked-in SoftkeyBar that names it; nothing else uses it.
package amazon.softkey;

/**
 * One soft key of a {@link SoftkeyBar}.
 */
public class Softkey {
}
