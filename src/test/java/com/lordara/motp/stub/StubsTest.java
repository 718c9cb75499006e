package com.lordara.motp.stub;

import static org.junit.Assert.*;

import com.lordara.motp.stub.cpobj.CPObjStub;
import com.lordara.motp.stub.iniotpobj.INIOtpObjStub;
import com.lordara.objcommon.ObjectException;
import com.sun.net.httpserver.HttpServer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import otpserver.OtpServer;

// Each job of ../shared/JOBS.md through the stubs, against the OTP server stand-in started in-process.
public class StubsTest {
	
	static HttpServer server;
	/**
	 * These are set once in start() and shared by every test; the client stubs hold the port the
	 * server actually bound.
	 */
	static CPObjStub cp;
	static INIOtpObjStub ini;
	static int cpid;
	static String cpuser, cppw;
	
	@BeforeClass
	public static void start() throws Exception {
		Properties cfg = OtpServer.load("stubs/server.cfg");
		// Port 0 lets the OS pick a free port, so the clients below take the bound port from the
		// server's address, not from cfg.
		cfg.setProperty("port", "0");
		server = OtpServer.start(cfg);
		cp = new CPObjStub(cfg.getProperty("host"), server.getAddress().getPort());
		ini = new INIOtpObjStub(cfg.getProperty("host"), server.getAddress().getPort());
		cpid = Integer.parseInt(cfg.getProperty("cpid"));
		cpuser = cfg.getProperty("cpuser");
		cppw = cfg.getProperty("cppassword");
	}
	
	@AfterClass
	public static void stop() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}
	
	// registers account with serial "S-"+account and OTP 111111
	static boolean add(String account) throws Exception {
		// The registered OTP becomes the account's last OTP, so the OTP rule refuses 111111 until
		// another OTP replaces it.
		return cp.addUser(cpid, account, "S-" + account, "111111", cpuser, cppw);
	}
	
	@Test
	public void addUserTakesNewNonEmptyAccountsWithSixDigitOtp() throws Exception {
		assertTrue(add("add"));
		// A second registration of the same account is refused, as are an empty account and, on
		// the next line but one, the five-digit OTP 12345.
		assertFalse(add("add"));
		assertFalse(add(""));
		assertFalse(cp.addUser(cpid, "add2", "S", "12345", cpuser, cppw));
	}
	
	@Test
	public void cpObjDeletesRemoveOnlyRegisteredUsers() throws Exception {
		add("d1"); add("d2"); add("d3"); add("d4");
		assertTrue(cp.delUser(cpid, "d1", cpuser, cppw));
		assertFalse(cp.delUser(cpid, "d1", cpuser, cppw));
		assertTrue(cp.delUserByCp(cpid, "d2", cpuser, cppw));
		assertTrue(cp.delUserWithSC(cpid, "d3", cpuser, cppw));
		// 111111 is still d4's last OTP from registration, so validation fails and nothing is
		// deleted; 222222 passes, and the user is removed.
		assertFalse(cp.delUserWithOtp(cpid, "d4", "111111", cpuser, cppw));
		assertTrue(cp.delUserWithOtp(cpid, "d4", "222222", cpuser, cppw));
	}
	
	@Test
	public void delSerialRemovesItsHolder() throws Exception {
		add("ds");
		// 12ab56 is not six digits, so nothing is removed; once the holder of S-ds is gone, the
		// third call finds no user with that serial.
		assertFalse(cp.delSerial(cpid, "S-ds", "12ab56", cpuser, cppw));
		assertTrue(cp.delSerial(cpid, "S-ds", "123456", cpuser, cppw));
		assertFalse(cp.delSerial(cpid, "S-ds", "123456", cpuser, cppw));
	}
	
	@Test
	public void updateSerialReplacesTokenAndLastOtp() throws Exception {
		add("us");
		assertTrue(cp.updateSerial(cpid, "us", "S-new", "222222", cpuser, cppw));
		// updateSerial made 222222 the last OTP, so it is refused here and again as the old OTP
		// below. 444444 is then accepted, the last OTP becomes 333333 and the serial becomes S-3,
		// which getScardOffsetWithSerial can then find.
		assertFalse(cp.validateUser(cpid, "us", "222222", cpuser, cppw));
		assertFalse(cp.updateSerialWithPassword(cpid, "us", "222222", "S-3", "333333", cpuser, cppw));
		assertTrue(cp.updateSerialWithPassword(cpid, "us", "444444", "S-3", "333333", cpuser, cppw));
		assertNotNull(cp.getScardOffsetWithSerial(cpid, "S-3", cpuser, cppw));
		assertFalse(cp.updateSerial(cpid, "nobody", "S", "222222", cpuser, cppw));
	}
	
	@Test
	public void expiryStartsTodayAndExtendsByMonths() throws Exception {
		add("ex");
		// Registration sets expiry to today. The 2-month charge starts from today, since expiry is
		// not after today; the 1-month charge then starts from that later date, and the test
		// compares the result with today plus 3 months.
		LocalDate today = LocalDate.now();
		assertEquals(today.format(DateTimeFormatter.BASIC_ISO_DATE), cp.getUserExpireDate(cpid, "ex", cpuser, cppw));
		assertTrue(cp.updateExpireTime(cpid, "ex", 2, cpuser, cppw));
		assertTrue(cp.updateExpireTime(cpid, "ex", 1, cpuser, cppw));
		assertEquals(today.plusMonths(3).format(DateTimeFormatter.BASIC_ISO_DATE), cp.getUserExpireDate(cpid, "ex", cpuser, cppw));
		assertFalse(cp.updateExpireTime(cpid, "nobody", 1, cpuser, cppw));
		assertNotEquals(0, assertThrows(ObjectException.class, () -> cp.getUserExpireDate(cpid, "nobody", cpuser, cppw)).code);
	}
	
	@Test
	public void otpIsAcceptedOnceAndNeverForUnknownAccounts() throws Exception {
		add("v");
		assertTrue(cp.validateUser(cpid, "v", "222222", cpuser, cppw));
		assertFalse(cp.validateUser(cpid, "v", "222222", cpuser, cppw));
		assertTrue(cp.validateUserForce(cpid, "v", "333333", cpuser, cppw));
		assertFalse(cp.validateUser(cpid, "v", "4444444", cpuser, cppw));
		assertFalse(cp.validateUser(cpid, "nobody", "555555", cpuser, cppw));
	}
	
	@Test
	public void callBackSmsNeedsAPhoneNumber() throws Exception {
		assertTrue(cp.sendCallBackSms(cpid, "010-1234-5678", "1588-0000", "SKT", cpuser, cppw));
		// The phone number may hold only digits and hyphens.
		assertFalse(cp.sendCallBackSms(cpid, "phone", "1588-0000", "SKT", cpuser, cppw));
	}
	
	@Test
	public void scardOffsetIsACellOfAKnownUser() throws Exception {
		add("sc");
		int cell = Integer.parseInt(cp.getScardOffset(cpid, "sc", cpuser, cppw));
		assertTrue(cell >= 1 && cell <= 30);
		assertNotEquals(0, assertThrows(ObjectException.class, () -> cp.getScardOffsetWithSerial(cpid, "S-nobody", cpuser, cppw)).code);
	}
	
	@Test
	public void portableCardSeedIsServedForSixDigitOtp() throws Exception {
		// held is the card count after the insert, so the test does not need an empty store; a
		// second, new card name adds one.
		int held = ini.insertPotableCard(cpid, "card1", "seed1", cpuser, cppw);
		assertEquals(held + 1, ini.insertPotableCard(cpid, "card2", "seed2", cpuser, cppw));
		assertEquals("seed2", ini.getMOTPSeed(cpid, "card2", "123456", cpuser, cppw));
		// card3 was never inserted, so the seed lookup faults even with a six-digit OTP.
		assertNotEquals(0, assertThrows(ObjectException.class, () -> ini.getMOTPSeed(cpid, "card3", "123456", cpuser, cppw)).code);
	}
	
	@Test
	public void iniOtpObjRegistersAndDeletesUsers() throws Exception {
		// This addUser takes a token name besides the serial; a duplicate account is refused, as
		// with CPObjStub.
		assertTrue(ini.addUser(cpid, "i1", "token.spt", "S-i1", "111111", cpuser, cppw));
		assertFalse(ini.addUser(cpid, "i1", "token.spt", "S-i1", "111111", cpuser, cppw));
		add("i2"); add("i3"); add("i4");
		assertTrue(ini.delUser(cpid, "i1", cpuser, cppw));
		assertTrue(ini.delUserByCp(cpid, "i2", cpuser, cppw));
		assertTrue(ini.delUserWithSC(cpid, "i3", cpuser, cppw));
		// 111111 is still i4's last OTP, so only 222222 lets the deletion through.
		assertFalse(ini.delUserWithOtp(cpid, "i4", "111111", cpuser, cppw));
		assertTrue(ini.delUserWithOtp(cpid, "i4", "222222", cpuser, cppw));
	}
	
	@Test
	public void radiusAppliesTheOtpRuleToUserPassword() throws Exception {
		add("r");
		Hashtable<String, String> attributes = new Hashtable<>();
		// User-Password is validated as the OTP, and the result comes back as the string 1 or 0;
		// repeating 222222 gives 0.
		attributes.put("User-Password", "222222");
		assertEquals("1", ini.validateUserRadius(cpid, "r", 1, attributes, cpuser, cppw).get("result"));
		assertEquals("0", ini.validateUserRadius(cpid, "r", 1, attributes, cpuser, cppw).get("result"));
	}
	
	@Test
	public void reSyncTakesTwoDifferentOtps() throws Exception {
		add("rs");
		// Two equal OTPs are refused. A successful resync makes the second OTP the last one, so
		// validating 333333 afterwards fails.
		assertFalse(ini.ReSyncUser(cpid, "rs", "222222", "222222", cpuser, cppw));
		assertTrue(ini.ReSyncUser(cpid, "rs", "222222", "333333", cpuser, cppw));
		assertFalse(cp.validateUser(cpid, "rs", "333333", cpuser, cppw));
		assertFalse(ini.ReSyncUser(cpid, "nobody", "222222", "333333", cpuser, cppw));
	}
	
	@Test
	public void httpValidationAppliesTheOtpRule() throws Exception {
		add("h");
		// Each of these methods must accept a new OTP once and refuse its repeat.
		assertTrue(ini.validateUser(cpid, "h", "222222", cpuser, cppw));
		assertFalse(ini.validateUser(cpid, "h", "222222", cpuser, cppw));
		assertTrue(ini.validateSoftPin(cpid, "h", "333333", cpuser, cppw));
		assertFalse(ini.validateSoftPin(cpid, "h", "333333", cpuser, cppw));
	}
	
	@Test
	public void wrongCpPasswordIsAFaultOverXmlRpcAndHttp() throws Exception {
		// A wrong CP password fails check() with code 1 on both paths. Over the form path, the
		// message must survive the servlet's double URL-encoding and arrive unchanged.
		assertEquals(1, assertThrows(ObjectException.class, () -> cp.validateUser(cpid, "v", "222222", cpuser, "wrong")).code);
		ObjectException e = assertThrows(ObjectException.class, () -> ini.validateUser(cpid, "v", "222222", cpuser, "wrong"));
		assertEquals(1, e.code);
		assertEquals("CP 인증 실패", e.getMessage());
	}
}
