/*
 * Callback that receives the RemoteService once it is available; TouristPlayListActivity starts
 * its first request from here.
 */
package com.dalvitec.tseven.service;

public interface LaggingConnectionServiceListener {
    void onServiceConnected(RemoteService service);
}
