package com.example.modulebluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Plays the hybrid-app engine for the BT module, under Robolectric: it creates BT in a web view
 * around an activity, reads script calls, one a line, "method {json params}" (the file named by
 * -Dcalls=..., else bluetooth-calls.txt beside this example), calls jsmethod_&lt;method&gt; and
 * prints each call with its reply. It also plays the device, with two advertising peripherals
 * whose one characteristic notifies back what is written to it, and the user, who grants what is
 * asked and turns on what the settings screens offer.
 *
 * Run: mvn -q test -Dtest=BluetoothModuleExample [-Dcalls=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothModuleExample {

    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final String[][] PERIPHERALS = {
            {"AA:BB:CC:00:00:01", "Brick-1"},
            {"AA:BB:CC:00:00:02", "Brick-2"}
    };

    private final Handler main = new Handler(Looper.getMainLooper());
    Activity activity;
    BT bt;
    private ShadowActivity.PermissionsRequest answered;

    /** Starts the host: the module in its web view, the phone with Bluetooth and location off. */
    void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bt = new BT(new UZWebView(activity));
        LocationManager location = activity.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        for (String[] peripheral : PERIPHERALS) {
            advertise(adapter, peripheral[0], peripheral[1]);
        }
    }

    private void advertise(BluetoothAdapter adapter, final String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(gatt -> serve(gatt, address));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    /**
     * The peripheral's side of a new connection: it connects a moment later, offers one service
     * with one characteristic, and once notifications are enabled notifies back what is written.
     */
    private void serve(BluetoothGatt gatt, final String address) {
        final ShadowBluetoothGatt peripheral = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        peripheral.addDiscoverableService(service);
        peripheral.allowCharacteristicNotification(characteristic);
        final BluetoothGattCallback app = peripheral.getGattCallback();
        peripheral.setGattCallback(new BluetoothGattCallback() {
            private boolean notifying;

            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (!notifying) {
                    return;
                }
                final byte[] echo = c.getValue().clone();
                main.post(() -> {
                    c.setValue(echo);
                    app.onCharacteristicChanged(g, c);
                });
            }
        });
        main.post(() -> peripheral.notifyConnection(address));
    }

    /** One script call: its reply, with what the device and the user did meanwhile. */
    UZModuleContext call(String method, JSONObject params) throws Exception {
        UZModuleContext context = new UZModuleContext(params);
        try {
            BT.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(bt, context);
        } finally {
            actAsUser();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return context;
    }

    /** Grants the newest permission request, and accepts the settings screens started. */
    private void actAsUser() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            System.out.println("  [user] grants " + String.join(", ", request.requestedPermissions));
        }
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                System.out.println("  [user] turns Bluetooth on");
            } else if (Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(intent.getAction())) {
                LocationManager location = activity.getSystemService(LocationManager.class);
                shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
                System.out.println("  [user] turns location on");
            }
        }
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        if (vibrator.isVibrating()) {
            System.out.println("  [device] vibrates for " + vibrator.getMilliseconds() + " ms");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(vibrator.getMilliseconds()));
        }
    }

    /** Runs one line of the calls file and gives its reply as the script would see it. */
    String run(String line) throws Exception {
        String[] parts = line.trim().split("\\s+", 2);
        try {
            UZModuleContext context = call(parts[0], new JSONObject(parts.length > 1 ? parts[1] : "{}"));
            if (context.getReply() == null) {
                return "no reply";
            }
            return (context.isSuccess() ? "success " : "error ") + context.getReply();
        } catch (InvocationTargetException e) {
            return "threw " + e.getCause();
        } catch (JSONException e) {
            return "params are not a JSON object: " + e.getMessage();
        } catch (NoSuchMethodException e) {
            return "no such method: jsmethod_" + parts[0];
        }
    }

    @Test
    public void run() throws Exception {
        start();
        String calls = System.getProperty("calls");
        try (BufferedReader reader = calls != null
                ? Files.newBufferedReader(Paths.get(calls), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(
                        getClass().getResourceAsStream("bluetooth-calls.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.trim());
                System.out.println("  " + run(line));
            }
        }
    }

}
