package com.dalvitec.tseven.service;

public interface LaggingConnitconServiceListener {
    void onServiceConnected(RemoteService service);
}
