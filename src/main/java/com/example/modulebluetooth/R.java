package com.example.modulebluetooth;

public final class R {
	
    private R() {
    }

}
