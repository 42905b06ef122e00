/*
 * Tests the Bluetooth module through BluetoothModuleExample, which hosts BT under Robolectric and
 * answers each call with a module context holding its JSON reply. Each test gets a fresh host from
 * @Before, in which a scan finds two peripherals whose addresses are FIRST and SECOND. The reply
 * helpers build the JSON parameters, and connect always scans before connecting. The tests cover
 * permission and power state, scanning, connecting, discovery, notify data, the system screens,
 * vibration, and the error replies of failing calls.
 */
package com.example.modulebluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Vibrator;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Bluetooth module's jobs, each through BT as BluetoothModuleExample hosts it.
 */
@RunWith(RobolectricTestRunner.class)
public class BTTest {

    /**
     * The first column of each PERIPHERALS row is the address that peripheralUUID carries.
     */
    private static final String FIRST = BluetoothModuleExample.PERIPHERALS[0][0];
    private static final String SECOND = BluetoothModuleExample.PERIPHERALS[1][0];

    private final BluetoothModuleExample host = new BluetoothModuleExample();

    @Before
    public void startHost() {
        host.start();
    }

    /**
     * Success and error replies both come back through the context, so the failure test reads them
     * the same way.
     */
    private JSONObject reply(String method, String params) throws Exception {
        UZModuleContext context = host.call(method, new JSONObject(params));
        return context.getReply();
    }

    private JSONObject reply(String method) throws Exception {
        return reply(method, "{}");
    }

    private static String device(String address) {
        return "{\"peripheralUUID\": \"" + address + "\"}";
    }

    /**
     * Names the example's one service and characteristic on a device; value is hex text for writes
     * and empty where it is not used.
     */
    private static String characteristic(String address, String value) {
        return "{\"peripheralUUID\": \"" + address + "\", \"serviceUUID\": \"" + BluetoothModuleExample.SERVICE
                + "\", \"characteristicUUID\": \"" + BluetoothModuleExample.CHARACTERISTIC + "\", \"value\": \"" + value + "\"}";
    }

    private void connect(String address) throws Exception {
        reply("scan");
        reply("connect", device(address));
    }

    /**
     * Missing scan permission is reported as unauthorized while Bluetooth is still off. Once
     * scanning is granted, the state follows power: poweredOff, then poweredOn after enableBT.
     */
    @Test
    public void initManagerPutsMissingPermissionBeforePowerState() throws Exception {
        assertEquals("unauthorized", reply("initManager").getString("state"));
        reply("grantBTScan");
        assertEquals("poweredOff", reply("initManager").getString("state"));
        reply("enableBT");
        assertEquals("poweredOn", reply("initManager").getString("state"));
    }

    /**
     * The two peripherals come back in no fixed order, so the test finds the entry whose uuid is
     * FIRST before it checks the name.
     */
    @Test
    public void scanListsAdvertisingPeripheralsByAddressAndName() throws Exception {
        assertTrue(reply("scan").getBoolean("status"));
        reply("stopScan");
        JSONArray peripherals = reply("getPeripheral").getJSONArray("peripherals");
        assertEquals(2, peripherals.length());
        JSONObject first = peripherals.getJSONObject(0).getString("uuid").equals(FIRST)
                ? peripherals.getJSONObject(0) : peripherals.getJSONObject(1);
        assertEquals("Brick-1", first.getString("name"));
    }

    /**
     * Connection is tracked per address: connecting FIRST leaves SECOND disconnected, and a
     * successful disconnect clears FIRST.
     */
    @Test
    public void connectIsConnectedDisconnect() throws Exception {
        assertFalse(reply("isConnected", device(FIRST)).getBoolean("status"));
        connect(FIRST);
        assertTrue(reply("isConnected", device(FIRST)).getBoolean("status"));
        assertFalse(reply("isConnected", device(SECOND)).getBoolean("status"));
        assertTrue(reply("disconnect", device(FIRST)).getBoolean("status"));
        assertFalse(reply("isConnected", device(FIRST)).getBoolean("status"));
    }

    /**
     * Discovery answers with UUID strings: first the one service, then its one characteristic.
     */
    @Test
    public void discoversServicesAndTheirCharacteristics() throws Exception {
        connect(FIRST);
        assertEquals(new JSONArray().put(BluetoothModuleExample.SERVICE).toString(),
                reply("discoverService", device(FIRST)).getJSONArray("services").toString());
        JSONObject characteristics = reply("discoverCharacteristics", "{\"peripheralUUID\": \"" + FIRST
                + "\", \"serviceUUID\": \"" + BluetoothModuleExample.SERVICE + "\"}");
        assertEquals(new JSONArray().put(BluetoothModuleExample.CHARACTERISTIC).toString(),
                characteristics.getJSONArray("characteristics").toString());
    }

    /**
     * With notify set, a write comes back as notify data, stored upper-cased under the device
     * address, so 0aff becomes 0AFF. Clearing removes the device's key entirely rather than
     * leaving an empty list.
     */
    @Test
    public void writtenHexComesBackAsNotifyDataUntilCleared() throws Exception {
        connect(FIRST);
        reply("setSimpleNotify", characteristic(FIRST, ""));
        assertTrue(reply("writeValueForCharacteristic", characteristic(FIRST, "0aff")).getBoolean("status"));
        assertEquals("[\"0AFF\"]", reply("getAllSimpleNotifyData").getJSONObject(FIRST).getJSONArray("data").toString());
        reply("clearAllSimpleNotifyData");
        assertFalse(reply("getAllSimpleNotifyData").has(FIRST));
    }

    /**
     * Writing 01 twice to FIRST keeps a single entry, and SECOND's 02 is stored only under SECOND.
     */
    @Test
    public void notifyDataIsKeptPerDeviceAndEachValueOnce() throws Exception {
        connect(FIRST);
        reply("connect", device(SECOND));
        reply("setSimpleNotify", characteristic(FIRST, ""));
        reply("setSimpleNotify", characteristic(SECOND, ""));
        reply("writeValueForCharacteristic", characteristic(FIRST, "01"));
        reply("writeValueForCharacteristic", characteristic(FIRST, "01"));
        reply("writeValueForCharacteristic", characteristic(SECOND, "02"));
        JSONObject data = reply("getAllSimpleNotifyData");
        assertEquals("[\"01\"]", data.getJSONObject(FIRST).getJSONArray("data").toString());
        assertEquals("[\"02\"]", data.getJSONObject(SECOND).getJSONArray("data").toString());
    }

    /**
     * An iterator taken before the second write still yields only 01, so the data handed out does
     * not change with later notifications.
     */
    @Test
    public void notifyDataHandedOutIsNotChangedByLaterNotifications() throws Exception {
        connect(FIRST);
        reply("setSimpleNotify", characteristic(FIRST, ""));
        reply("writeValueForCharacteristic", characteristic(FIRST, "01"));
        Iterator<String> reading = host.bt.ble.getAllSimpleNotifyData().values().iterator().next().iterator();
        reply("writeValueForCharacteristic", characteristic(FIRST, "02"));
        assertEquals("01", reading.next());
        assertFalse(reading.hasNext());
    }

    /**
     * When the shadow reports that the link dropped, the module marks the device disconnected and
     * closes its GATT client. A new connect then succeeds without another scan.
     */
    @Test
    public void aLinkThePeripheralDropsClosesItsClientAndCanBeConnectedAgain() throws Exception {
        connect(FIRST);
        BluetoothDevice device = host.bt.ble.getPeripheral().get(FIRST);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(reply("isConnected", device(FIRST)).getBoolean("status"));
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
        reply("connect", device(FIRST));
        assertTrue(reply("isConnected", device(FIRST)).getBoolean("status"));
    }

    /**
     * GPS and scan permissions are tracked separately; granting one leaves the other false.
     */
    @Test
    public void permissionsAreReportedAfterTheyAreGranted() throws Exception {
        assertFalse(reply("isGPSGranted").getBoolean("status"));
        assertFalse(reply("isBTScanGranted").getBoolean("status"));
        reply("grantGPS");
        assertTrue(reply("isGPSGranted").getBoolean("status"));
        assertFalse(reply("isBTScanGranted").getBoolean("status"));
        reply("grantBTScan");
        assertTrue(reply("isBTScanGranted").getBoolean("status"));
    }

    /**
     * Bluetooth and location are switched on separately; enableBT leaves location off until
     * enableGPS.
     */
    @Test
    public void enableOpensTheScreensThatTurnBluetoothAndLocationOn() throws Exception {
        assertFalse(reply("isBTEnabled").getBoolean("status"));
        assertFalse(reply("isGPSEnabled").getBoolean("status"));
        reply("enableBT");
        assertTrue(reply("isBTEnabled").getBoolean("status"));
        assertFalse(reply("isGPSEnabled").getBoolean("status"));
        reply("enableGPS");
        assertTrue(reply("isGPSEnabled").getBoolean("status"));
    }

    @Test
    public void packageNameIsTheApps() throws Exception {
        assertEquals("cn.aibrick.zhegao", reply("getPackageName").getString("name"));
    }

    /**
     * The ms parameter reaches the system vibrator unchanged, as the shadow's 300 shows.
     */
    @Test
    public void vibrateRunsTheVibratorForTheGivenTime() throws Exception {
        assertTrue(reply("vibrate", "{\"ms\": 300}").getBoolean("status"));
        assertEquals(300, shadowOf(host.activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    /**
     * Each call here must fail: a device address that connect and disconnect both reject, a
     * service UUID that does not parse, and a write value that is not hex.
     */
    @Test
    public void failingCallsReplyThroughErrorWithAMessage() throws Exception {
        connect(FIRST);
        String[][] calls = {
                {"connect", device("00:11:22:33:44:55")},
                {"disconnect", device("00:11:22:33:44:55")},
                {"discoverCharacteristics", "{\"peripheralUUID\": \"" + FIRST + "\", \"serviceUUID\": \"not-a-uuid\"}"},
                {"writeValueForCharacteristic", characteristic(FIRST, "ZZ")},
        };
        // Each call gets its own context, and the method name labels whichever assertion fails. An
        // error must carry status false and a non-empty message.
        for (String[] call : calls) {
            UZModuleContext context = host.call(call[0], new JSONObject(call[1]));
            assertFalse(call[0], context.isSuccess());
            assertFalse(call[0], context.getReply().getBoolean("status"));
            assertFalse(call[0], context.getReply().getString("message").isEmpty());
        }
    }

}
