/*
 * Groups response handlers under the request they wait for, in the order added; keys are matched
 * by Request's equals and hashCode. The generic put ties each handler's type to its request's
 * type, which is what makes the unchecked casts in get and removeAll hold.
 */
package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.Request;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class ResponseHandlerMultimap {

  private final Map<Request<?>, List<ResponseHandler<?>>> mMap;

  public ResponseHandlerMultimap() {
    mMap = new HashMap<Request<?>, List<ResponseHandler<?>>>();
  }

  @SuppressWarnings("unchecked")
  public <T> void put(Request<T> key, ResponseHandler<T> value) {
    List<ResponseHandler<?>> values;
    // Duplicates are allowed: the same handler added twice is kept twice.
    if (!mMap.containsKey(key)) {
      values = new LinkedList<ResponseHandler<?>>();
      mMap.put(key, values);
    } else {
      values = (List<ResponseHandler<?>>) mMap.get(key);
    }
    values.add(value);
  }

  @SuppressWarnings("unchecked")
  public <T> Collection<ResponseHandler<T>> get(Request<T> key) {
    // Returns a fresh list, empty when the key is absent, so changing it leaves the map untouched.
    List<ResponseHandler<T>> values = new LinkedList<ResponseHandler<T>>();
    if (mMap.containsKey(key)) {
      for (ResponseHandler<?> handler : mMap.get(key)) {
        values.add((ResponseHandler<T>) handler);
      }
    }
    return values;
  }

  @SuppressWarnings("unchecked")
  public  <T> Collection<ResponseHandler<T>> removeAll(Request<T> key) {
    List<ResponseHandler<T>> values = new LinkedList<ResponseHandler<T>>();
    if (mMap.containsKey(key)) {
      // The stored list is taken out of the map, so a later get on this key returns an empty list.
      for (ResponseHandler<?> handler : mMap.remove(key)) {
        values.add((ResponseHandler<T>) handler);
      }
    }
    return values;
  }

  public boolean containsKey(Request<?> key) {
    // True only for a key with at least one handler.
    return mMap.containsKey(key) ? mMap.get(key).size() > 0 : false;
  }
}
