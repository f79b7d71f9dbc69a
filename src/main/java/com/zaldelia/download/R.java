package com.zaldelia.download;

public final class R {
    private R() {

    }
}
