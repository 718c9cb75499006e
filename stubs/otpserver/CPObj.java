/*
 * Stands in for the Mobile OTP server's CPObj handler, and holds the store that INIOtpObj shares: users by
 * account and cards by name, in memory. Every call first checks cpid, cpuser and cppassword against server.cfg.
 */
package otpserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.apache.xmlrpc.XmlRpcException;

public class CPObj {
	
	static class User {
		String serial, tokenname, lastOtp;
		LocalDate expire = LocalDate.now();
	}
	
	final Map<String, User> users = new HashMap<>();
	final Map<String, String> cards = new HashMap<>();
	private final Properties cfg;
	private final Random random = new Random();
	
	CPObj(Properties cfg) {
		this.cfg = cfg;
	}
	
	void check(int cpid, String cpuser, String cppassword) throws XmlRpcException {
		if (!String.valueOf(cpid).equals(cfg.getProperty("cpid")) || !cfg.getProperty("cpuser").equals(cpuser)
				|| !cfg.getProperty("cppassword").equals(cppassword)) {
			throw new XmlRpcException(1, "CP 인증 실패");
		}
	}
	
	static boolean sixDigits(String otp) {
		return otp != null && otp.matches("[0-9]{6}");
	}
	
	// the OTP rule: the account is registered, the OTP six digits and not its last one, which it then becomes
	private boolean accept(String account, String otp) {
		User user = users.get(account);
		if (user == null || !sixDigits(otp) || otp.equals(user.lastOtp)) {
			return false;
		}
		user.lastOtp = otp;
		return true;
	}
	
	boolean add(String account, String tokenname, String serial, String otp) {
		if (account.isEmpty() || users.containsKey(account) || !sixDigits(otp)) {
			return false;
		}
		User user = new User();
		user.serial = serial;
		user.tokenname = tokenname;
		user.lastOtp = otp;
		users.put(account, user);
		return true;
	}
	
	static void need(boolean ok, String message) throws XmlRpcException {
		if (!ok) {
			throw new XmlRpcException(2, message);
		}
	}
	
	public String getUserExpireDate(int cpid, String account, String cpuser, String cppassword) throws XmlRpcException {
		check(cpid, cpuser, cppassword);
		User user = users.get(account);
		need(user != null, "unknown account: " + account);
		return user.expire.format(DateTimeFormatter.BASIC_ISO_DATE);
	}
	
	public boolean addUser(int cpid, String account, String serial, String otp, String cpuser, String cppassword) throws XmlRpcException {
		check(cpid, cpuser, cppassword);
		return add(account, null, serial, otp);
	}
	
	public boolean delUser(int cpid, String account, String cpuser, String cppassword) throws XmlRpcException {
		check(cpid, cpuser, cppassword);
		return users.remove(account) != null;
	}
	
	public boolean delUserByCp(int cpid, String account, String cpuser, String cppassword) throws XmlRpcException {
		return delUser(cpid, account, cpuser, cppassword);
	}
	
	public boolean delUserWithSC(int cpid, String account, String cpuser, String cppassword) throws XmlRpcException {
		return delUser(cpid, account, cpuser, cppassword);
	}
	
	public boolean delUserWithOtp(int cpid, String account, String otp, String cpuser, String cppassword) throws XmlRpcException {
		return validateUser(cpid, account, otp, cpuser, cppassword) && users.remove(account) != null;
	}
	
	public boolean delSerial(int cpid, String serial, String otp, String cpuser, String cppassword) throws XmlRpcException {
		check(cpid, cpuser, cppassword);
		return sixDigits(otp) && users.values().removeIf(user -> serial.equals(user.serial));
	}
	
	public boolean updateSerial(int cpid, String account, String newserial, String newotp, String cpuser, String cppassword) throws XmlRpcException {
		check(cpid, cpuser, cppassword);
		User user = users.get(account);
		if (user == null || !sixDigits(newotp)) {
			return false;
		}
		user.serial = newserial;
		user.lastOtp = newotp;
		return true;
	}
	
	public boolean updateSerialWithPassword(int cpid, String account, String oldotp, String newserial, String newotp, String cpuser, String cppassword) throws XmlRpcException {
		check(cpid, cpuser, cppassword);
		return sixDigits(newotp) && accept(account, oldotp) && updateSerial(cpid, account, newserial, newotp, cpuser, cppassword);
	}
	
	public boolean updateExpireTime(int cpid, String account, int chargecount, String cpuser, String cppassword) throws XmlRpcException {
		check(cpid, cpuser, cppassword);
		User user = users.get(account);
		if (user == null) {
			return false;
		}
		LocalDate today = LocalDate.now();
		user.expire = (user.expire.isAfter(today) ? user.expire : today).plusMonths(chargecount);
		return true;
	}
	
	public boolean validateUser(int cpid, String account, String otp, String cpuser, String cppassword) throws XmlRpcException {
		check(cpid, cpuser, cppassword);
		return accept(account, otp);
	}
	
	public boolean validateUserForce(int cpid, String account, String otp, String cpuser, String cppassword) throws XmlRpcException {
		return validateUser(cpid, account, otp, cpuser, cppassword);
	}
	
	// stands in for the SMS gateway too: the message is printed, not sent
	public boolean sendCallBackSms(int cpid, String phone, String callback, String telecom, String cpuser, String cppassword) throws XmlRpcException {
		check(cpid, cpuser, cppassword);
		if (!phone.matches("[0-9-]+")) {
			return false;
		}
		System.out.println("SMS to " + phone + " (" + telecom + "): call back " + callback);
		return true;
	}
	
	public String getScardOffset(int cpid, String account, String cpuser, String cppassword) throws XmlRpcException {
		check(cpid, cpuser, cppassword);
		need(users.containsKey(account), "unknown account: " + account);
		return String.valueOf(1 + random.nextInt(30));
	}
	
	public String getScardOffsetWithSerial(int cpid, String serial, String cpuser, String cppassword) throws XmlRpcException {
		check(cpid, cpuser, cppassword);
		need(users.values().stream().anyMatch(user -> serial.equals(user.serial)), "unknown serial: " + serial);
		return String.valueOf(1 + random.nextInt(30));
	}
}
