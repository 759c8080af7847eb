/*
 * Finds devices on the local network by broadcasting discovery packets on UDP port 22359 and
 * collecting the device info built from the replies. A search opens one socket, runs up to
 * maxRetry rounds on it, then closes it and calls the listener. Each round sends the probe and
 * reads replies until a one-second window ends. The results list is shared across rounds, so a
 * device already listed is not added again. stopSearch, called from another thread, closes the
 * socket and sets stopped, which both the receive loop and the retry loop check under this
 * object's monitor.
 */
package app.discovery;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.List;

import app.log.RadarLog;
import jp.belviren.stationradar.device.DeviceInfo;
import jp.belviren.stationradar.device.DeviceService;
import jp.belviren.stationradar.device.MacAddress;
import jp.belviren.stationradar.device.airstation.AirStationInfo;

public class AirStationScanner extends DeviceService implements EventListener {

	/**
	 * Probes are sent to this port, and a reply is accepted only if it comes from this same port.
	 */
	private final int port = 22359;
	private final int bufferSize = 1500;
	/**
	 * Sets how long one round listens. The window is measured from the end of sending, not per
	 * reply.
	 */
	private final int receiveTimeoutMs = 1000;
	private final int defaultRetryCount = 10;
	@SuppressWarnings("unused")
	private final int retryCount = 5;
	@SuppressWarnings("unused")
	private final int timeoutMs = 5000;
	@SuppressWarnings("unused")
	private final int idleTimeoutSec = 120;
	/**
	 * Replies whose version field is below this value are dropped.
	 */
	private final int minVersion = 0x00010009;

	/**
	 * Guarded by this object's monitor. searchWithRetries clears it, and stopSearch sets it.
	 */
	private Boolean stopped;
	private Boolean searching;
	private Boolean finished;
	/**
	 * Non-null only while searchWithRetries runs, so stopSearch has a socket to close from another
	 * thread.
	 */
	private DatagramSocket socket;
	private final Object searchLock = new Object();

	public AirStationScanner() {
		stopped = false;
		searching = false;
		finished = false;
		socket = null;
	}

	/**
	 * Runs one round and returns the distinct replies it accepted. It also appends each new device
	 * to list, and searchWithRetries reads its results from that list.
	 */
	private List discoverDevices(DatagramSocket sock, DiscoveryPacket aplistProbe, Context context, List list, DeviceServiceListener listener) {
		RadarLog.logWithCaller(Log.DEBUG, "!!!!! Enter");
		List<DiscoveryPacket> replies = new ArrayList<DiscoveryPacket>();
		try {
			boolean exception = false;
			boolean is_directed = false;
			String broadcastAddressType = "255.255.255.255";
			InetAddress broadcastAddress = InetAddress.getByName(broadcastAddressType);
			for(int r = 0; r < 2; r++) {
				if (sock != null) {
					try {
						exception = false;
						// Sends the same probe twice, first with the reply type and then with the
						// probe type. With no payload, each datagram is 32 bytes.
						byte[] packetBuffer = aplistProbe.toBytes(aplistProbe.replyType);
						DatagramPacket p = new DatagramPacket(packetBuffer,
						                       0,
						                       packetBuffer.length,
						                       broadcastAddress,
						                       port);
						byte[] packetBuffer2 = aplistProbe.toBytes(aplistProbe.probeType);
						DatagramPacket p2 = new DatagramPacket(packetBuffer2,
						                        0,
						                        packetBuffer2.length,
						                        broadcastAddress,
						                        port);

						sock.setSoTimeout(receiveTimeoutMs);
						sock.send(p);
						sock.send(p2);
					} catch(SocketException e) {
						exception = true;
					}
				} else {
					continue;
				}

				if (exception) {
					if (is_directed) {
						continue;
					} else {
						is_directed = true;
						broadcastAddress = InetAddress.getByName(getBroadcastAddress(context));
						RadarLog.logWithCaller(Log.DEBUG, "SocketException e in DirectedBroadcastAddres");
					}
				} else {
					break;
				}
			}

			// Each receive waits only for the time left. For example, after 300 ms restTime is
			// 700, so the round lasts about 1000 ms however many replies arrive.
			long start_time = System.currentTimeMillis();
			while (true) {
				// The sleep runs outside the monitor, which lets stopSearch set stopped between
				// receives.
				Thread.sleep(10);

				synchronized(this) {
					if (stopped == true) {
						break;
					}

					byte [] buffer = new byte[bufferSize];
					DatagramPacket p = new DatagramPacket(buffer, buffer.length);

					int restTime = receiveTimeoutMs - (int)(System.currentTimeMillis() - start_time);

					if (restTime <= 0) {
						RadarLog.logWithCaller(Log.DEBUG, "restTime is not correct");
						break;
					}

					sock.setSoTimeout(restTime);
					try {
						RadarLog.logWithCaller(Log.DEBUG, "!!!!! sock.receive enter");
						RadarLog.logWithCaller(Log.DEBUG, "!!!!! sock.receive now");
						sock.receive(p);
						RadarLog.logWithCaller(Log.DEBUG, "!!!!! sock.receive leave");
					} catch(SocketTimeoutException ex2) {
						RadarLog.logWithCaller(Log.DEBUG, "!!!!! sock.receive leave (SocketTimeoutException)");
						break;
					} catch(IOException ex3) {
						RadarLog.logWithCaller(Log.DEBUG, "!!!!! sock.receive leave (IOException)");
						restTime = receiveTimeoutMs - (int)(System.currentTimeMillis() - start_time);
						RadarLog.logWithCaller(Log.DEBUG, "restTime is " + String.valueOf(restTime));
						if (restTime>0) {
							Thread.sleep(restTime);
						}
						RadarLog.logWithCaller(Log.DEBUG, "IOException!! []");
						break;
					}
					if (p.getPort() != port) {
						continue;						
					}

					try {
						// Parses from the whole 1500-byte buffer, so trailing bytes past the
						// payload are ignored.
						DiscoveryPacket reply = DiscoveryPacket.fromBytes(buffer);
						DeviceInfo dev = null;
						// Only probes with flags 0x807F, the value ofMac sets, get a device info
						// object. For other flags dev stays null.
						if (aplistProbe.getFlags()==(short)0x807F) {
							dev = new AirStationInfo(reply);
							RadarLog.logWithCaller(Log.DEBUG, "found first!! [" + dev.getName() + "]");
						}
						if (reply.getVersion() < minVersion) {
							continue;
						}
						// The reply's flags must pair with the probe's flags, or the reply is
						// skipped.
						if (aplistProbe.getFlags()==(short)0x807F && reply.getFlags()!=(short)0xC03F) {
							continue;
						}
						if (aplistProbe.getFlags()==(short)0x817E && reply.getFlags()!=(short)0xC13E) {
							continue;
						}
						// A probe to the all-0xff MAC accepts any sender. A targeted probe accepts
						// only a reply whose source MAC equals its destination.
						if (Arrays.equals(aplistProbe.getDestMac(), DiscoveryPacket.ofMac(null).getDestMac())
							|| Arrays.equals(aplistProbe.getDestMac(), reply.getSourceMac())) {
							if (aplistProbe.getFlags()==(short)0x807F && dev!=null) {
								dev.setFound(true);
								RadarLog.logWithCaller(Log.DEBUG, "discover the destinated AP!! [" + dev.getName() + "]");
							}
						} else {
							continue;						
						}
						// The listener hears about every accepted reply, including duplicates,
						// because the duplicate check comes afterwards.
						if (aplistProbe.getFlags()==(short)0x807F && listener != null) {
							listener.onDeviceUpdated(this, dev);
							RadarLog.logWithCaller(Log.DEBUG, "Go to the callback!! [" + dev.getName() + "]");
						}
						// Duplicates within this round are found by source MAC.
						boolean notFound = true;
						for (DiscoveryPacket x : replies) {
							if (Arrays.equals(x.getSourceMac(), reply.getSourceMac())) {
								notFound = false;
								break;
							}
						}
						// A station listed in an earlier round is not listed again.
						if (list != null && dev != null) {
							for (Object x : list) {
								if (dev.isSameDeviceAs((DeviceInfo) x)) {
									notFound = false;
									break;
								}
							}
						}
						if (notFound) {
							replies.add(reply);
							if(dev!=null) {
								RadarLog.logWithCaller(Log.DEBUG, "add the AP to the list!! [" + dev.getName() + "]");
							}
							if (list != null) {
								list.add(dev);
							}
							// Once the requested station is recorded, the round stops listening.
							if (Arrays.equals(aplistProbe.getDestMac(), reply.getSourceMac())) {
								break;
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (InterruptedException e) {
			// Keeps the interrupt, so the later rounds of this search end at once.
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		RadarLog.logWithCaller(Log.DEBUG, "!!!!! leave");
		return replies;
	}
	/**
	 * Works out the directed broadcast address from the Wi-Fi DHCP info. Without a context,
	 * WifiManager or DHCP info, it falls back to the limited broadcast address.
	 */
	private String getBroadcastAddress(Context context) {
		WifiManager myWifiManager = null;
		if (context != null) {
			myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}
		if (myWifiManager == null) {
			return "255.255.255.255";
		}

		DhcpInfo dhcpInfo = myWifiManager.getDhcpInfo();

		if (dhcpInfo == null) {
			return "255.255.255.255";
		}
		int broadcast = (dhcpInfo.ipAddress & dhcpInfo.netmask) | ~dhcpInfo.netmask;
		byte[] quads = new byte[4];
		// The lowest byte of the int is taken first and becomes the first dotted part.
		for (int i = 0; i < 4; i++)
			quads[i] = (byte) ((broadcast >> i * 8) & 0xff);
		String broadcastAddress = "";

		for(int i = 0; i < quads.length; i++) {
			// Masking undoes sign extension, so (byte)0xff prints as 255 and not -1.
			int unsigned = quads[i] & 0xff;
			broadcastAddress = broadcastAddress + Integer.toString(unsigned);
			if(i!=3) {
				broadcastAddress = broadcastAddress + ".";
			}
		}

		return broadcastAddress;
	}

	public List search(MacAddress destinationMacAddr, Context context, DeviceService.DeviceServiceListener listener) {
		return searchWithRetries(destinationMacAddr, context, listener, defaultRetryCount);
	}

	/**
	 * Uses one socket for all rounds and returns the device infos gathered in resultList.
	 */
	public List searchWithRetries(MacAddress destinationMacAddr, Context context, DeviceService.DeviceServiceListener listener, int maxRetry) {
		byte[] destMacBytes = null;
		if(destinationMacAddr!=null) {
			destMacBytes = destinationMacAddr.getMacAddressBytes();
		}

		List<DeviceInfo> resultList = new ArrayList<DeviceInfo>();

		// A second caller waits here until the running search has finished.
		synchronized(searchLock) {
			searching = true;
			synchronized(this) {
				// Clears stopped, so a stopSearch from an earlier search does not cancel this one.
				stopped = false;
			}

			try {
				socket = new DatagramSocket();
			} catch (SocketException e1) {
				e1.printStackTrace();
				searching = false;
				return resultList;
			}

			// retry until the requested station has answered or the search was stopped
			for (int i = 0; i < maxRetry; i++) {
				discoverDevices(socket, DiscoveryPacket.ofMac(destMacBytes), context, resultList, listener);
				// A targeted search stops after the first round that finds anything. A broadcast
				// search runs every round unless it is stopped.
				if (destMacBytes != null && !resultList.isEmpty()) {
					break;
				}
				synchronized(this) {
					if (stopped) {
						break;
					}
				}
			}

			// The socket is closed and cleared before the callback, so a later stopSearch finds no
			// socket.
			socket.close();
			socket = null;
			if (listener != null) {
				listener.onServiceChanged(this);
			}
			searching = false;
		}

		return resultList;
	}

	@Override
	protected void finalize() throws Throwable {
		RadarLog.logWithCaller(Log.DEBUG, "finalize!!");
		try {
			super.finalize();
		} finally {
			try {
				if(socket!=null) {
					socket.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stopSearch() {
		// The socket is closed before the monitor is taken. The receive loop holds the monitor
		// while blocked in receive, and closing the socket makes that receive fail and let go.
		try {
			if(socket!=null) {
				socket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized(this) {
			stopped = true;
		}
		synchronized(searchLock) {
			searching = false;
			RadarLog.logWithCaller(Log.DEBUG, "stopped!!!");
		}
	}
}
