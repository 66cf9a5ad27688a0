/*
 * Callback that runs once a network connection is confirmed to be available.
 */
package c.a.a.listener;

public interface ConnectionListener {

    void onConnected();
}
