/*
 * Wraps an Apache XML-RPC client bound to one host and port. It passes each call straight through
 * and turns a server fault into an ObjectException that keeps the fault's code and message.
 */
package com.lordara.objclient;

import com.lordara.objcommon.ObjectException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

public class ObjectClient {
	
	private XmlRpcClient client;
	
	public ObjectClient(String host, int port) {
		try {
			client = new XmlRpcClient(host, port);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	public Object execute(String method, Vector params) throws IOException, ObjectException {
		try {
			return client.execute(method, params);
		} catch (XmlRpcException e) {
			throw new ObjectException(e.code, e.getMessage());
		}
	}
}
