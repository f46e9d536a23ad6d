package com.zj.lib.tts.provider;

public interface CompleteCallback {
    void onComplete();
}
