package com.velnelor.express.network.dart.codec.util;

/**
 * A literal IPv4 address, parsed without any name lookup.
 */
public final class InetAddress {

	private final byte[] address;

	private InetAddress(byte[] address) {
		this.address = address;
	}

	public static InetAddress getByName(String host) throws UnknownHostException {
		// A limit of -1 keeps trailing empty parts, so "1.2.3." has four parts and fails on the
		// empty one.
		String[] parts = host == null ? new String[0] : host.split("\\.", -1);
		if (parts.length != 4) {
			throw new UnknownHostException(host);
		}
		byte[] address = new byte[4];
		try {
			for (int i = 0; i < 4; i++) {
				int part = Integer.parseInt(parts[i]);
				if (part < 0 || part > 255) {
					throw new UnknownHostException(host);
				}
				// Parts above 127 are stored as negative bytes, so 200 becomes -56.
				address[i] = (byte) part;
			}
		} catch (NumberFormatException e) {
			throw new UnknownHostException(host);
		}
		return new InetAddress(address);
	}

	public byte[] getAddress() {
		// Cloned so that callers cannot change this address.
		return address.clone();
	}
}
