/*
 * Generic single-method callback handed one value of type T.
 */
package com.belnevik.carmazic.network;

public interface ResultListener<T> {
    void getResult(T t);
}
