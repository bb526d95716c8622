/*
 * Single no-argument void callback, so a lambda can implement it.
 */
package com.belnevik.carmazic.network;

public interface PostErrorListener {
    void getError();
}
