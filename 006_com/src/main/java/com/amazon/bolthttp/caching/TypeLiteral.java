package com.amazon.bolthttp.caching;

/**
 * Dummy class to aid developers in providing type literals to {@link CacheBuilder} methods.
 * 
 * @param <T>
 *          the type literal to be captured.
 */
public class TypeLiteral<T> {

}
