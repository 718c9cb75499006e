/*
 * Stands in for the Mobile OTP server's INIOtpObj handler, on the store of CPObj. Each call takes the
 * trailing "NULL" that INIOtpObjStub sends, and ignores it.
 */
package otpserver;

import java.util.Hashtable;

import org.apache.xmlrpc.XmlRpcException;

public class INIOtpObj {
	
	private final CPObj cp;
	
	INIOtpObj(CPObj cp) {
		this.cp = cp;
	}
	
	public int insertPotableCard(int cpid, String tokenname, String tokendata, String cpuser, String cppassword, String unused) throws XmlRpcException {
		cp.check(cpid, cpuser, cppassword);
		cp.cards.put(tokenname, tokendata);
		return cp.cards.size();
	}
	
	public String getMOTPSeed(int cpid, String serial, String otp, String cpuser, String cppassword, String unused) throws XmlRpcException {
		cp.check(cpid, cpuser, cppassword);
		String seed = cp.cards.get(serial);
		CPObj.need(seed != null, "unknown card: " + serial);
		CPObj.need(CPObj.sixDigits(otp), "OTP not six digits");
		return seed;
	}
	
	public boolean addUser(int cpid, String account, String tokenname, String serial, String otp, String cpuser, String cppassword, String unused) throws XmlRpcException {
		cp.check(cpid, cpuser, cppassword);
		return cp.add(account, tokenname, serial, otp);
	}
	
	public boolean delUser(int cpid, String account, String cpuser, String cppassword, String unused) throws XmlRpcException {
		return cp.delUser(cpid, account, cpuser, cppassword);
	}
	
	public boolean delUserByCp(int cpid, String account, String cpuser, String cppassword, String unused) throws XmlRpcException {
		return cp.delUserByCp(cpid, account, cpuser, cppassword);
	}
	
	public boolean delUserWithSC(int cpid, String account, String cpuser, String cppassword, String unused) throws XmlRpcException {
		return cp.delUserWithSC(cpid, account, cpuser, cppassword);
	}
	
	public boolean delUserWithOtp(int cpid, String account, String otp, String cpuser, String cppassword, String unused) throws XmlRpcException {
		return cp.delUserWithOtp(cpid, account, otp, cpuser, cppassword);
	}
	
	public Hashtable validateUserRadius(int cpid, String account, int radiustype, Hashtable hashdata, String cpuser, String cppassword, String unused) throws XmlRpcException {
		boolean valid = cp.validateUser(cpid, account, String.valueOf(hashdata.get("User-Password")), cpuser, cppassword);
		Hashtable result = new Hashtable();
		result.put("result", valid ? "1" : "0");
		return result;
	}
	
	public boolean ReSyncUser(int cpid, String account, String fotp, String sotp, String cpuser, String cppassword, String unused) throws XmlRpcException {
		cp.check(cpid, cpuser, cppassword);
		CPObj.User user = cp.users.get(account);
		if (user == null || !CPObj.sixDigits(fotp) || !CPObj.sixDigits(sotp) || fotp.equals(sotp)) {
			return false;
		}
		user.lastOtp = sotp;
		return true;
	}
}
