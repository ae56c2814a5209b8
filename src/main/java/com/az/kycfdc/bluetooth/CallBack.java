/*
 * Receives the unlock result; BluetoothUtlis calls solve(true) once the lock opens.
 */
package com.az.kycfdc.bluetooth;

public interface CallBack {
	void solve(boolean b);
}
