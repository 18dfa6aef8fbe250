/*
 * Network helpers for the passport requests. One finds a local IPv4 address, sent as `clientIp` by
 * SMS validation. One picks the system proxy only when the device is not on Wi-Fi. One checks
 * Wi-Fi behind an `ACCESS_NETWORK_STATE` permission check. Without that permission the Wi-Fi check
 * returns false, so `getProxyHost` falls back to the system proxy whenever one is set.
 */
package com.renvanex.passport.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.HttpHost;
import org.apache.http.conn.util.InetAddressUtils;

public class NetworkUtils {
	public static String getLocalIpAddress() {
		try {
			// Scans interfaces and their addresses in enumeration order and returns the first IPv4
			// address that is not loopback. IPv6 addresses are skipped. It returns null when
			// nothing matches or a `SocketException` occurs.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(inetAddress
									.getHostAddress())) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static HttpHost getProxyHost(Context context) {
		HttpHost proxy = null;

		try {
			// On Wi-Fi no proxy is used. Otherwise the system default proxy is used if its host
			// name is set.
			if (!isWifiConnected(context)) {
				String hostName = Proxy.getDefaultHost();

				if (!TextUtils.isEmpty(hostName)) {
					int port = Proxy.getDefaultPort();
					// The port is taken as reported, with no check on its range.
					proxy = new HttpHost(hostName, port);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return proxy;
	}

	public static boolean hasPermission(final Context context,
			final String permission) {
		// `checkCallingOrSelfPermission` grants the permission when either the calling process or
		// this app holds it.
		final int perm = context.checkCallingOrSelfPermission(permission);
		return perm == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isWifiConnected(Context context) {
		boolean enabled = false;

		if (hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
			final ConnectivityManager connect = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetwork = connect.getActiveNetworkInfo();
			// All three must hold: there is an active network, it is Wi-Fi, and it is connected. A
			// Wi-Fi network that is still connecting gives false.
			enabled = (activeNetwork != null)
					&& (ConnectivityManager.TYPE_WIFI == activeNetwork
							.getType()) && activeNetwork.isConnected();
		}

		return enabled;
	}
}
