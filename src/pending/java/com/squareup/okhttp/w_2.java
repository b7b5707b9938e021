package com.squareup.okhttp;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * The route used by a connection: an address, a proxy and a socket address.
 */
public final class w_2 {
	/**
	 * All three fields are checked non-null in the constructor, which lets equals and hashCode
	 * dereference them without guards.
	 */
	final Address address;
	final Proxy proxy;
	final InetSocketAddress inetSocketAddress;

	public w_2(Address address, Proxy proxy, InetSocketAddress inetSocketAddress) {
		if (address == null) {
			throw new NullPointerException("address == null");
		}
		if (proxy == null) {
			throw new NullPointerException("proxy == null");
		}
		if (inetSocketAddress == null) {
			throw new NullPointerException("inetSocketAddress == null");
		}
		this.address = address;
		this.proxy = proxy;
		this.inetSocketAddress = inetSocketAddress;
	}

	public Address getAddress() {
		return address;
	}

	/**
	 * Returns the {@link Proxy} of this route.
	 */
	public Proxy getProxy() {
		return proxy;
	}

	public InetSocketAddress getInetSocketAddress() {
		return inetSocketAddress;
	}

	/**
	 * Returns true if the address has the checked field set and the proxy is an HTTP proxy.
	 */
	public boolean requiresTunnel() {
		// Both conditions must hold: a direct or SOCKS proxy never needs a tunnel, and neither
		// does an address whose i field is null.
		return address.i != null && proxy.type() == Proxy.Type.HTTP;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof w_2)) {
			return false;
		}
		w_2 other = (w_2)obj;
		// Two routes are equal only when all three parts match, so the same address reached
		// through another proxy counts as a different route.
		return (address.equals(other.address))
			&& (proxy.equals(other.proxy))
			&& (inetSocketAddress.equals(other.inetSocketAddress));
	}

	@Override
	public int hashCode() {
		// The 17/31 fold mixes the three field hashes in a fixed order, so routes that are equal
		// under equals always get equal hash codes.
		int result = 17;
		result = 31 * result + address.hashCode();
		result = 31 * result + proxy.hashCode();
		result = 31 * result + inetSocketAddress.hashCode();
		return result;
	}
}
