/*
 * A BLE central helper keyed by device address strings. A scan fills mDevices from scan results,
 * and every later call resolves its address through that map, so an address works only after a
 * scan has seen it. connect stores one GATT client per device, and all clients share one callback.
 * On connection that callback starts service discovery, records the connection state, and stores
 * each notification payload as hex. The service, write and notify calls rely on that discovery
 * having finished.
 */
package com.example.modulebluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public class BLE {

    /**
     * Keyed by address. A later scan result for the same address replaces the entry.
     */
    private Map<String, BluetoothDevice> mDevices = new HashMap<>();
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            mDevices.put(result.getDevice().getAddress(), result.getDevice());
        }
    };

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;

    public void scan() {
        // Only devices currently reported connected survive a new scan, so their addresses still
        // resolve. For example, with A connected and B not, only A remains until B is seen again.
        Map<String, BluetoothDevice> leftDevice = new HashMap<>();
        for (Map.Entry<String, BluetoothDevice> entry : mDevices.entrySet()) {
            if (isConnected(entry.getKey())) {
                leftDevice.put(entry.getKey(), entry.getValue());
            }
        }
        mDevices.clear();
        mDevices.putAll(leftDevice);

        getBluetoothLeScanner().startScan(mScanCallback);
    }

    public Map<String, BluetoothDevice> getPeripheral() {
        // The live map is returned, so scan results keep appearing in it after this returns.
        return mDevices;
    }

    public void stopScan() {
        getBluetoothLeScanner().stopScan(mScanCallback);
    }

    /**
     * Weak keys let an entry go once its BluetoothDevice is no longer reachable elsewhere.
     * mDevices holds the devices strongly while they stay in it.
     */
    private Map<BluetoothDevice, BluetoothGatt> mGATT = new WeakHashMap<>();
    //connect
    public void connect(Context context, String bluetoothAddress) {
        BluetoothDevice device = getDevice(bluetoothAddress);
        // A client kept from an earlier connect is closed before the new one replaces it.
        BluetoothGatt previous = mGATT.get(device);
        if (previous != null) {
            previous.close();
        }
        // autoConnect false makes a direct connection attempt, and the callback is shared by every
        // device.
        BluetoothGatt gatt = device.connectGatt(context, false,
                mBluetoothGattCallback);
        mGATT.put(device, gatt);
    }

    // Written by GATT callbacks on a binder thread and read by the app's calls
    private Map<BluetoothDevice, Boolean> mConnectionStates = Collections.synchronizedMap(new WeakHashMap<>());
    public boolean isConnected(String bluetoothAddress) {
        BluetoothDevice device = getDevice(bluetoothAddress);
        return Boolean.TRUE.equals(mConnectionStates.get(device));
    }

    public void disconnect(String bluetoothAddress) {
        BluetoothGatt gatt = getGATT(bluetoothAddress);
        gatt.disconnect();
        gatt.close();
        // Marked disconnected here, because a closed client delivers no further callbacks.
        mConnectionStates.put(gatt.getDevice(), false);
    }

    public List<BluetoothGattService> discoverService(String bluetoothAddress) {
        BluetoothGatt gatt = getGATT(bluetoothAddress);
        // The list comes from the last service discovery and is empty until discovery has
        // completed.
        return gatt.getServices();
    }

    public List<BluetoothGattCharacteristic> discoverCharacteristics(String bluetoothAddress, String serviceUUID) {
        List<BluetoothGattService> services = discoverService(bluetoothAddress);
        for (BluetoothGattService service : services) {
            // An unmatched service yields null. A malformed UUID string makes UUID.fromString
            // throw.
            if (Objects.equals(service.getUuid(), UUID.fromString(serviceUUID))) {
                return service.getCharacteristics();
            }
        }
        return null;
    }

    public void writeValueForCharacteristic(String bluetoothAddress, String serviceUUID, String characUUID, String value) {
        // Hex string, two characters per byte
        byte[] bs = new byte[value.length() / 2];
        for (int i = 0; i < value.length() / 2; i++) {
            // For example, "0aff" gives "0a" → 10 and "ff" → 255, which byteValue turns into -1.
            // With an odd length the last character is dropped.
            bs[i] = Integer.valueOf(value.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        Log.e("writeValue", Arrays.toString(bs));
        BluetoothGatt gatt = getGATT(bluetoothAddress);
        UUID serviceUUIDUUID = UUID.fromString(serviceUUID);
        UUID characUUIDUUID = UUID.fromString(characUUID);
        BluetoothGattCharacteristic gattCharacteristic = gatt.getService(serviceUUIDUUID).getCharacteristic(characUUIDUUID);
        gattCharacteristic.setValue(bs);
        gatt.writeCharacteristic(gattCharacteristic);
    }

    /**
     * The standard 16-bit Client Characteristic Configuration descriptor, 0x2902, inside the
     * Bluetooth base UUID.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public void setSimpleNotify(String bluetoothAddress, String serviceUUID, String characUUID) {
        BluetoothGatt gatt = getGATT(bluetoothAddress);
        UUID serviceUUIDUUID = UUID.fromString(serviceUUID);
        UUID characUUIDUUID = UUID.fromString(characUUID);
        BluetoothGattCharacteristic gattCharacteristic = gatt.getService(serviceUUIDUUID).getCharacteristic(characUUIDUUID);
        // Enabling locally doesn't make the peripheral send. The characteristic's client
        // configuration descriptor is also written with the enable-notification value. Only one
        // GATT write may be pending at a time, so no other descriptor is written.
        gatt.setCharacteristicNotification(gattCharacteristic, true);

        for (BluetoothGattDescriptor descriptor : gattCharacteristic.getDescriptors()) {
            if (!CLIENT_CONFIG.equals(descriptor.getUuid())) {
                continue;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

    }

    /**
     * One set of hex strings per device. Repeated payloads are kept once, and arrival order is not
     * kept. Notifications arrive on a binder thread, so it is only touched while holding this BLE.
     */
    private Map<BluetoothDevice, Set<String>> mReceivedValues = new WeakHashMap<>();
    public synchronized Map<BluetoothDevice, Set<String>> getAllSimpleNotifyData() {
        // A copy, sets included, that notifications arriving later leave unchanged
        Map<BluetoothDevice, Set<String>> copy = new HashMap<>();
        for (Map.Entry<BluetoothDevice, Set<String>> entry : mReceivedValues.entrySet()) {
            copy.put(entry.getKey(), new HashSet<>(entry.getValue()));
        }
        return copy;
    }

    public synchronized void clearAllSimpleNotifyData() {
        // Swapped for a new map while holding the lock, so a copy taken earlier keeps its data.
        mReceivedValues = new WeakHashMap<>();
    }

    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (BluetoothProfile.STATE_CONNECTED == newState) {
                // Discovery starts as soon as the link is up, so the service lookups later have
                // data to read.
                gatt.discoverServices();
            } else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
                // A link the peripheral dropped, or a connect that failed, frees its client.
                gatt.close();
            }
            // States other than connected, such as connecting or disconnecting, are stored as
            // false.
            mConnectionStates.put(gatt.getDevice(), BluetoothProfile.STATE_CONNECTED == newState);
        }

        final private char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

        // Each byte becomes two uppercase digits. The & 0xFF mask undoes sign extension, so -1
        // gives 255 and then "FF", and the bytes 10 and -1 give "0AFF".
        public String bytesToHex(byte[] bytes) {
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = HEX_ARRAY[v >>> 4];
                hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
            }
            return new String(hexChars);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            synchronized (BLE.this) {
                // The set for the device is created on its first notification. Because it is a
                // set, a repeated payload adds nothing.
                Set<String> values = mReceivedValues.get(gatt.getDevice());
                if (null == values) {
                    values = new HashSet<>();
                }
                values.add(bytesToHex(characteristic.getValue()));
                mReceivedValues.put(gatt.getDevice(), values);

                // Every notification logs all stored payloads at error level.
                Log.e("===", mReceivedValues.values().toString());
            }
        }
    };

    public BluetoothAdapter getBluetoothAdapter() {
        if (null == mBluetoothAdapter) {
            // Fetched once, on first use. It is null on hardware without Bluetooth.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return mBluetoothAdapter;
    }

    private BluetoothLeScanner getBluetoothLeScanner() {
        if (null == mBluetoothLeScanner) {
            mBluetoothLeScanner = getBluetoothAdapter().getBluetoothLeScanner();
        }
        return mBluetoothLeScanner;
    }

    private BluetoothDevice getDevice(String bluetoothAddress) {
        // Only devices that a scan has put into mDevices resolve. Other addresses give null.
        return mDevices.get(bluetoothAddress);
    }
    private BluetoothGatt getGATT(String bluetoothAddress) {
        return mGATT.get(getDevice(bluetoothAddress));
    }

}
