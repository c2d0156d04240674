/*
 * Generic single-method callback that receives one event of type E.
 */
package com.amazon.blasthtml5android;

public interface Listener<E> {

    void onEvent(E event);
}
