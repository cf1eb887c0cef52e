/*
 * Returns the host address of the first non-loopback address found on any network interface, IPv4
 * or IPv6, in the order the system lists them. Returns null if there is none or the lookup throws.
 */
package com.vallavex.guancha.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * @ClassName: getClentIp 
 * @Description: 获取本机第一个非回环地址
 */
public class getClentIp {

	public static void main(String[] args)
	{
		GetHostIp();
	}
	
	public static String GetHostIp()
	{
		try
		{
			// If getNetworkInterfaces returns null, hasMoreElements throws, and the general catch
			// turns that into a null result.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> ipAddr = intf.getInetAddresses(); ipAddr.hasMoreElements();)
				{
					InetAddress inetAddress = ipAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
					{
						return inetAddress.getHostAddress();
					}
				}
			}
		}
		catch (SocketException e)
		{
		}
		catch (Exception e)
		{
		}
		return null;
	}

}
