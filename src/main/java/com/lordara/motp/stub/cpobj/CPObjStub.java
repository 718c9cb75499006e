/*
 * Wraps a set of remote calls that all share one client. Each public method packs its arguments
 * into an Object array in a fixed order and passes it to execute with the remote name "CPObj."
 * plus the method name. The result is cast to a String or unboxed from a Boolean. execute turns
 * the array into a Vector and swaps each null for a marker string before the client sends it.
 */
package com.lordara.motp.stub.cpobj;

import com.lordara.objclient.ObjectClient;
import com.lordara.objcommon.ObjectException;

import java.io.IOException;
import java.util.Vector;

public class CPObjStub {
	
	/**
	 * Set once in the constructor and shared by every call, so all calls on one stub go to the
	 * same host and port.
	 */
	private ObjectClient client;
	
	/**
	 * Sent in place of a null argument so that every position in the Vector holds a value; the
	 * server receives this text, not a null.
	 */
	private String XmlRpcNull = "NULL";
	
	/**
	 * Only builds the client here; any network failure shows up later as an IOException from a
	 * call.
	 */
	public CPObjStub(String host, int port) {
		client = new ObjectClient(host, port);
	}
	
	public String getUserExpireDate(int cpid, String account, String cpuser, String cppassword) throws ObjectException, IOException {
		// Arguments are positional and must keep this order, since the remote side gets no names;
		// the int is boxed because the array holds objects.
		Object [] params = {
			new Integer(cpid),
			account,
			cpuser,
			cppassword
		};
		
		return (String)execute("CPObj.getUserExpireDate", params);
	}
	
	public boolean addUser(int cpid, String account, String serial, String otp, String cpuser, String cppassword) throws ObjectException, IOException {
		Object [] params = {
			new Integer(cpid),
			account,
			serial,
			otp,
			cpuser,
			cppassword
		};
		
		// The reply must be a Boolean: a different type gives a ClassCastException and a null
		// reply gives a NullPointerException when unboxed.
		return ((Boolean)execute("CPObj.addUser", params)).booleanValue();
	}
	
	public boolean delUser(int cpid, String account, String cpuser, String cppassword) throws ObjectException, IOException {
		Object [] params = {
			new Integer(cpid),
			account,
			cpuser,
			cppassword
		};
		
		return ((Boolean)execute("CPObj.delUser", params)).booleanValue();
	}
	
	public boolean delUserByCp(int cpid, String account, String cpuser, String cppassword) throws ObjectException, IOException {
		Object [] params = {
			new Integer(cpid),
			account,
			cpuser,
			cppassword
		};
		
		return ((Boolean)execute("CPObj.delUserByCp", params)).booleanValue();
	}
	
	public boolean delUserWithOtp(int cpid, String account, String otp, String cpuser, String cppassword) throws ObjectException, IOException {
		Object [] params = {
			new Integer(cpid),
			account,
			otp,
			cpuser,
			cppassword
		};
		
		return ((Boolean)execute("CPObj.delUserWithOtp", params)).booleanValue();
	}

	public boolean delUserWithSC(int cpid, String account, String cpuser, String cppassword) throws ObjectException, IOException {
		Object [] params = {
			new Integer(cpid),
			account,
			cpuser,
			cppassword
		};
		
		return ((Boolean)execute("CPObj.delUserWithSC", params)).booleanValue();
	}
	
	public boolean delSerial(int cpid, String serial, String otp, String cpuser, String cppassword) throws ObjectException, IOException {
		Object [] params = {
			new Integer(cpid),
			serial,
			otp,
			cpuser,
			cppassword
		};
		
		return ((Boolean)execute("CPObj.delSerial", params)).booleanValue();
	}
	
	public boolean updateSerial(int cpid, String account, String newserial, String newotp, String cpuser, String cppassword) throws ObjectException, IOException {
		Object [] params = {
			new Integer(cpid),
			account,
			newserial,
			newotp,
			cpuser,
			cppassword
		};
		
		return ((Boolean)execute("CPObj.updateSerial", params)).booleanValue();
	}
	
	public boolean updateSerialWithPassword(int cpid, String account, String oldotp, String newserial, String newotp, String cpuser, String cppassword) throws ObjectException, IOException {
		Object [] params = {
			new Integer(cpid),
			account,
			oldotp,
			newserial,
			newotp,
			cpuser,
			cppassword
		};
		
		return ((Boolean)execute("CPObj.updateSerialWithPassword", params)).booleanValue();
	}
	
	/**
	 * chargecount is boxed like cpid, so the third slot goes out as an integer, not text.
	 */
	public boolean updateExpireTime(int cpid, String account, int chargecount, String cpuser, String cppassword) throws ObjectException, IOException {
		Object [] params = {
			new Integer(cpid),
			account,
			new Integer(chargecount),
			cpuser,
			cppassword
		};
		
		return ((Boolean)execute("CPObj.updateExpireTime", params)).booleanValue();
	}

	public boolean validateUser(int cpid, String account, String otp, String cpuser, String cppassword) throws ObjectException, IOException {
		Object [] params = {
			new Integer(cpid),
			account,
			otp,
			cpuser,
			cppassword
		};
		
		return ((Boolean)execute("CPObj.validateUser", params)).booleanValue();
	}
	
	public boolean validateUserForce(int cpid, String account, String otp, String cpuser, String cppassword) throws ObjectException, IOException {
		Object [] params = {
			new Integer(cpid),
			account,
			otp,
			cpuser,
			cppassword
		};
		
		return ((Boolean)execute("CPObj.validateUserForce", params)).booleanValue();
	}
	
	public boolean sendCallBackSms(int cpid, String phone, String callback, String telecom, String cpuser, String cppassword) throws ObjectException, IOException {
		Object [] params = {
			new Integer(cpid),
			phone,
			callback,
			telecom,
			cpuser,
			cppassword
		};
		
		return ((Boolean)execute("CPObj.sendCallBackSms", params)).booleanValue();
	}
	
	public String getScardOffset(int cpid, String account, String cpuser, String cppassword) throws IOException, ObjectException {
		Object [] params = {
			new Integer(cpid),
			account,
			cpuser,
			cppassword
		};
		
		return (String)execute("CPObj.getScardOffset", params);
	}
	
	public String getScardOffsetWithSerial(int cpid, String serial, String cpuser, String cppassword) throws IOException, ObjectException {
		Object [] params = {
			new Integer(cpid),
			serial,
			cpuser,
			cppassword
		};
		
		return (String)execute("CPObj.getScardOffsetWithSerial", params);
	}
	
	/**
	 * Shared by every public method; it copies the array in order, passes the client's IOException
	 * and ObjectException straight up, and returns the raw reply for the caller to cast.
	 */
	private Object execute(String rpcobj, Object[] params) throws IOException, ObjectException {
		
		Vector vparams = new Vector();
		
		for (int i=0; i < params.length; i++) {
			// A null argument is swapped for the marker, not dropped, so later arguments keep
			// their places; for example, addUser(1, "a", null, "x", "u", "p") sends [1, "a",
			// "NULL", "x", "u", "p"].
			if (params[i] == null) {
				vparams.add(XmlRpcNull);
			} else {
				vparams.add(params[i]);
			}
		}
		
		// The method name and Vector go to the shared client, and whatever object it returns is
		// handed back unchanged.
		return (client.execute(rpcobj, vparams));
	}
}
