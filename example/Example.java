/*
 * Example: registers two users through CPObjStub, validates an OTP for each and reads one expiry date,
 * validates an OTP through INIOtpObjStub.validateUser, then removes both users, printing each result.
 * Its argument is a server.cfg path, stubs/server.cfg by default; start the OTP server stand-in first (README).
 */
import com.lordara.motp.stub.cpobj.CPObjStub;
import com.lordara.motp.stub.iniotpobj.INIOtpObjStub;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class Example {
	
	public static void main(String[] args) throws Exception {
		Properties cfg = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/server.cfg")) {
			cfg.load(in);
		}
		String host = cfg.getProperty("host");
		int port = Integer.parseInt(cfg.getProperty("port"));
		int cpid = Integer.parseInt(cfg.getProperty("cpid"));
		String cpuser = cfg.getProperty("cpuser");
		String cppassword = cfg.getProperty("cppassword");
		
		CPObjStub cp = new CPObjStub(host, port);
		INIOtpObjStub ini = new INIOtpObjStub(host, port);
		
		System.out.println("addUser alice: " + cp.addUser(cpid, "alice", "SN-0001", "100001", cpuser, cppassword));
		System.out.println("addUser bob: " + cp.addUser(cpid, "bob", "SN-0002", "200001", cpuser, cppassword));
		System.out.println("validateUser alice 100002: " + cp.validateUser(cpid, "alice", "100002", cpuser, cppassword));
		System.out.println("validateUser bob 200001, the OTP he registered with: " + cp.validateUser(cpid, "bob", "200001", cpuser, cppassword));
		System.out.println("getUserExpireDate alice: " + cp.getUserExpireDate(cpid, "alice", cpuser, cppassword));
		System.out.println("INIOtpObjStub.validateUser bob 200002: " + ini.validateUser(cpid, "bob", "200002", cpuser, cppassword));
		System.out.println("delUser alice: " + cp.delUser(cpid, "alice", cpuser, cppassword));
		System.out.println("delUser bob: " + cp.delUser(cpid, "bob", cpuser, cppassword));
	}
}
