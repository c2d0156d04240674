// Stand-in for amazon.softkey.Softkey, part of the device soft-key bar SDK, which cannot be had.
// The checked-in SoftkeyBar API names it; nothing else uses it.
package amazon.softkey;

/**
 * One soft key of a {@link SoftkeyBar}.
 */
public class Softkey {
}
