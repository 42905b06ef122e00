/*
 * Exposes Bluetooth LE and device-helper calls to a web-view script layer. Each jsmethod_ method
 * reads its arguments from the module context, delegates to one shared BLE helper or an Android
 * system service, and replies with a JSON object whose "status" field carries the outcome. Calls
 * that can fail catch any Throwable and report status false with the stack trace text through
 * error. Permission checks and requests, the Bluetooth-enable and location settings screens, and a
 * lazily cached location manager and vibrator are handled in this class.
 */
package com.example.modulebluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BT extends UZModule {
	LocationManager mLocationManager;
	private Vibrator mVibrator;
	public BT(UZWebView webView) {
		super(webView);
	}

	/**
	 * A single helper instance shared by every jsmethod_ call on this module object, so scan,
	 * connect, discovery, write and notify calls all go through the same object.
	 */
	BLE ble = new BLE();
	/**
	 * BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only above API level R, so they
	 * are checked or requested only when SDK_INT > R.
	 */
	private String[] permissions = {
			Manifest.permission.BLUETOOTH_SCAN,
			Manifest.permission.BLUETOOTH_CONNECT
	};

	/**
	 * Callers add more fields to the returned object, e.g. status(false).put("message", text)
	 * gives {"status":false,"message":text}.
	 */
	JSONObject status(Object o) throws JSONException {
		JSONObject result = new JSONObject();
		result.put("status",o);
		return result;
	}

	public void jsmethod_initManager(UZModuleContext moduleContext) throws JSONException {
		JSONObject result = status(true);
		result.put("state", ble.getBluetoothAdapter().isEnabled() ? "poweredOn" : "poweredOff");
		// The adapter state is overwritten with "unauthorized" when either permission is missing,
		// while "status" stays true, so scripts must read "state" rather than "status".
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
			if (!isGranted(permissions)) {
				result.put("state","unauthorized");
			}
		}
		moduleContext.success(result);
	}
	public void jsmethod_scan(UZModuleContext moduleContext) throws JSONException {
		try {
			ble.scan();
			moduleContext.success(status(true));
		} catch (Throwable e) {
			// Catching Throwable also covers runtime exceptions and Errors, such as a
			// SecurityException when permissions are missing; the message is the full stack trace
			// from exceptionInfo.
			moduleContext.error(status(false).put("message",exceptionInfo(e)));
		}

	}
	public void jsmethod_getPeripheral(UZModuleContext moduleContext) throws JSONException {
		JSONObject result = status(true);
		JSONArray peripherals = new JSONArray();
		result.put("peripherals", peripherals);
		for (Map.Entry<String, BluetoothDevice> entry : ble.getPeripheral().entrySet()) {
			JSONObject peripheral = new JSONObject();
			peripheral.put("uuid", entry.getKey());
			// A device without a name returns null, and JSONObject.put with a null value removes
			// the key, so unnamed peripherals carry only "uuid".
			peripheral.put("name", entry.getValue().getName());
			peripherals.put(peripheral);
		}
		moduleContext.success(result);
	}
	public void jsmethod_stopScan(UZModuleContext moduleContext) {
		// No success or error callback is sent, so the script gets no reply for this call.
		ble.stopScan();
	}
	public void jsmethod_connect(UZModuleContext moduleContext) throws JSONException {
		try {
			String peripheralUUID = moduleContext.optString("peripheralUUID");
			ble.connect(context(), peripheralUUID);
			moduleContext.success(status(true));
		} catch (Throwable e) {
			moduleContext.error(status(false).put("message",exceptionInfo(e)));
		}

	}
	public void jsmethod_isConnected(UZModuleContext moduleContext) throws JSONException {
		try {
			String peripheralUUID = moduleContext.optString("peripheralUUID");
			boolean flag = ble.isConnected(peripheralUUID);
			moduleContext.success(status(flag));
		} catch (Throwable e) {
			moduleContext.error(status(false).put("message",exceptionInfo(e)));
		}

	}
	public void jsmethod_disconnect(UZModuleContext moduleContext) throws JSONException {
		try {
			String peripheralUUID = moduleContext.optString("peripheralUUID");
			ble.disconnect(peripheralUUID);
			moduleContext.success(status(true));
		} catch (Throwable e) {
			moduleContext.error(status(false).put("message",exceptionInfo(e)));
		}
	}

	public void jsmethod_discoverService(UZModuleContext moduleContext) throws JSONException {
		try {
			String peripheralUUID = moduleContext.optString("peripheralUUID");
			JSONObject result = status(true);
			JSONArray arr = new JSONArray();
			result.put("services", arr);
			//服务
			List<BluetoothGattService> list = ble.discoverService(peripheralUUID);
			for (BluetoothGattService service : list) {
				arr.put(service.getUuid());
			}
			moduleContext.success(result);
		} catch (Throwable e) {
			moduleContext.error(status(false).put("message",exceptionInfo(e)));
		}
	}
	public void jsmethod_discoverCharacteristics(UZModuleContext moduleContext) throws JSONException {
		try {
			String peripheralUUID = moduleContext.optString("peripheralUUID");
			String serviceUUID = moduleContext.optString("serviceUUID");
			JSONObject result =status(true);
			JSONArray arr = new JSONArray();
			result.put("characteristics",arr);
			//特征
			List<BluetoothGattCharacteristic> list = ble.discoverCharacteristics(peripheralUUID,serviceUUID);
			for (BluetoothGattCharacteristic characteristic : list) {
				arr.put(characteristic.getUuid());
			}
			moduleContext.success(result);
		} catch (Throwable e) {
			moduleContext.error(status(false).put("message",exceptionInfo(e)));
		}
	}
	public void jsmethod_writeValueForCharacteristic(UZModuleContext moduleContext) throws JSONException {
		try {
			String peripheralUUID = moduleContext.optString("peripheralUUID");
			String serviceUUID = moduleContext.optString("serviceUUID");
			String characteristicUUID = moduleContext.optString("characteristicUUID");
			String value = moduleContext.optString("value");
			// The value string is passed on unchanged; no conversion happens in this method.
			ble.writeValueForCharacteristic(peripheralUUID,serviceUUID,characteristicUUID,value);
			moduleContext.success(status(true));
		} catch (Throwable e) {
			moduleContext.error(status(false).put("message",exceptionInfo(e)));
		}
	}
	public void jsmethod_setSimpleNotify(UZModuleContext moduleContext) throws JSONException {
		try {
			String peripheralUUID = moduleContext.optString("peripheralUUID");
			String serviceUUID = moduleContext.optString("serviceUUID");
			String characteristicUUID = moduleContext.optString("characteristicUUID");
			ble.setSimpleNotify(peripheralUUID,serviceUUID,characteristicUUID);
			moduleContext.success(status(true));
		} catch (Throwable e) {
			moduleContext.error(status(false).put("message",exceptionInfo(e)));
		}
	}
	public void jsmethod_getAllSimpleNotifyData(UZModuleContext moduleContext) throws JSONException {
		JSONObject result = status(true);
		Map<BluetoothDevice, Set<String>> map = ble.getAllSimpleNotifyData();
		for (Map.Entry<BluetoothDevice, Set<String>> entry : map.entrySet()) {
			// Each device's MAC address becomes a top-level key holding {"data":[...]} built from
			// its string set, e.g. {"status":true,"<address>":{"data":["a","b"]}}.
			result.put(entry.getKey().getAddress(),new JSONObject().put("data",new JSONArray(entry.getValue())));
		}
		moduleContext.success(result);
	}

	public void jsmethod_clearAllSimpleNotifyData(UZModuleContext moduleContext) throws JSONException {
		ble.clearAllSimpleNotifyData();
		moduleContext.success(status(true));
	}

	public void jsmethod_isGPSGranted(UZModuleContext moduleContext) throws JSONException {
		boolean granted = isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
		moduleContext.success(status(granted));
	}
	public void jsmethod_grantGPS(UZModuleContext moduleContext) throws JSONException {
		// The request is asynchronous and no reply is sent; the outcome is read later through
		// isGPSGranted.
		grant(Manifest.permission.ACCESS_FINE_LOCATION);
	}
	public void jsmethod_isBTScanGranted(UZModuleContext moduleContext) throws JSONException {
		boolean granted = true;
		// At API level R or below the scan permissions do not exist at runtime, so granted stays
		// true.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
			granted = isGranted(permissions);
		}
		moduleContext.success(status(granted));
	}
	public void jsmethod_grantBTScan(UZModuleContext moduleContext) {
		// Nothing to request on these releases, and no reply is sent in either branch.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
			return;
		}
		grant(permissions);
	}
	public void jsmethod_isBTEnabled(UZModuleContext moduleContext) throws JSONException {
		boolean enabled = ble.getBluetoothAdapter().isEnabled();
		moduleContext.success(status(enabled));
	}

	public void jsmethod_enableBT(UZModuleContext moduleContext) throws JSONException {
		grant(Manifest.permission.BLUETOOTH,Manifest.permission.BLUETOOTH_ADMIN);
		// Shows the system prompt asking the user to turn Bluetooth on; no reply is sent, so the
		// result is read later through isBTEnabled.
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context().startActivity(intent);
	}

	public void jsmethod_isGPSEnabled(UZModuleContext moduleContext) throws JSONException {
		moduleContext.success(status(isLocationEnabled()));
	}

	public void jsmethod_enableGPS(UZModuleContext moduleContext) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context().startActivity(intent);
	}
	public void jsmethod_getPackageName(UZModuleContext moduleContext) throws JSONException {
		JSONObject result = status(true);
		result.put("name",getPackageName());
		moduleContext.success(result);
	}

	public void jsmethod_vibrate(UZModuleContext moduleContext) throws JSONException {
		// The duration in milliseconds goes straight to the single-shot vibrate call.
		long ms = moduleContext.optLong("ms");
		getVibrator().vibrate(ms);
		moduleContext.success(status(true));
	}


	/**
	 * Created on first use and reused afterwards.
	 */
	private LocationManager getLocationManager() {
		if (mLocationManager == null) {
			mLocationManager = (LocationManager)context().getSystemService(Context.LOCATION_SERVICE);
		}
		return mLocationManager;
	}

	/**
	 * Either provider counts, so location that is on only through the network provider still
	 * reports enabled.
	 */
	private boolean isLocationEnabled(){
		return getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Returns false at the first permission not granted; an empty argument list returns true.
	 */
	private boolean isGranted(String ...permissions){
		for (String permission : permissions) {
			if(activity().checkSelfPermission(permission)!= PackageManager.PERMISSION_GRANTED)
			{
				return  false;
			}
		}
		return true;
	}

	private void grant(String ...permissions){
		// 200 is the request code; the user's answer is delivered to the activity, not returned
		// here.
		activity().requestPermissions(permissions,200);
	}

	private String getPackageName(){
		return  activity().getPackageName();
	}

	private Vibrator getVibrator(){
		if (mVibrator == null) {
			// Created on first use and reused, like the location manager.
			mVibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
		}
		return mVibrator;
	}

	private String exceptionInfo(Throwable e) {
		// The stack trace, including any causes, is printed into an in-memory buffer.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintWriter pout = new PrintWriter(out);
		e.printStackTrace(pout);
		// PrintWriter buffers its output, so without this flush the buffer could still be empty
		// when read.
		pout.flush();
		return out.toString();
	}
}
