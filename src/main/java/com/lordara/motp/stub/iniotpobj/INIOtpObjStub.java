package com.lordara.motp.stub.iniotpobj;

import com.lordara.motp.stub.util.FormUrlCodec;
import com.lordara.objclient.ObjectClient;
import com.lordara.objcommon.ObjectException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class INIOtpObjStub {
	
	private ObjectClient client;
	
	private String XmlRpcNull = "NULL";
	private String url;
	
	public INIOtpObjStub(String host, int port) {
		StringBuffer sb = new StringBuffer();
		sb.append("http://");
		sb.append(host);
		sb.append(":");
		sb.append(port);
		
		url = sb.toString();
		client = new ObjectClient(host, port);
	}
	
	public int insertPotableCard(int cpid, String tokenname, String tokendata,String cpuser, String cppassword) throws IOException, ObjectException {
		Object [] params = {
			new Integer(cpid),
			tokenname,
			tokendata,
			cpuser,
			cppassword,
			null // trailing slot, sent as XmlRpcNull
		};
		
		return ((Integer)execute("INIOtpObj.insertPotableCard", params)).intValue();
	}
	
	public String getMOTPSeed(int cpid, String serial, String otp, String cpuser, String cppassword ) throws IOException, ObjectException {
		Object [] params = {
			new Integer(cpid),
			serial,
			otp,
			cpuser,
			cppassword,
			null // trailing slot, sent as XmlRpcNull
		};
		
		return (String)execute("INIOtpObj.getMOTPSeed", params);
	}
	/**
	 * 사용자 등록하기
	 * @param cpid 사업자코드
	 * @param account 사용자 아이디
	 * @param tokenname Mobile OTP.SPT  파일 데이터(Gamma SPT)
	 * @param serial 일렬번호
	 * @param otp 일회용 패스워드
	 * @param cpuser server.cfg 설정 파일 cpuser값
	 * @param cppassword server.cfg 설정 파일 cppassword값
	 * @return boolean
	 */
	public boolean addUser(int cpid, String account, String tokenname, String serial, String otp, String cpuser, String cppassword) throws IOException, ObjectException {
		Object [] params = {
			new Integer(cpid),
			account,
			tokenname,
			serial,
			otp,
			cpuser,
			cppassword,
			null // trailing slot, sent as XmlRpcNull
		};
		
		return ((Boolean)execute("INIOtpObj.addUser", params)).booleanValue();
	}
	/**
	 * 사용자 삭제하기
	 * @param cpid 사업자코드
	 * @param account 사용자 아이디
	 * @param cpuser server.cfg 설정 파일 cpuser값
	 * @param cppassword server.cfg 설정 파일 cppassword값
	 * @return boolean
	 */
	public boolean delUser(int cpid, String account, String cpuser, String cppassword) throws IOException, ObjectException {
		Object [] params = {
			new Integer(cpid),
			account,
			cpuser,
			cppassword,
			null // trailing slot, sent as XmlRpcNull
		};
		
		return ((Boolean)execute("INIOtpObj.delUser", params)).booleanValue();
	}
	
	public boolean delUserByCp(int cpid, String account, String cpuser, String cppassword) throws IOException, ObjectException {
		Object [] params = {
			new Integer(cpid),
			account,
			cpuser,
			cppassword,
			null // trailing slot, sent as XmlRpcNull
		};
		
		return ((Boolean)execute("INIOtpObj.delUserByCp", params)).booleanValue();
	}
	/**
	 * OTP access 용 사용자 삭제하기
	 * @param cpid 사업자코드
	 * @param account 사용자 아이디
	 * @param otp
	 * @param cpuser server.cfg 설정 파일 cpuser값
	 * @param cppassword server.cfg 설정 파일 cppassword값
	 * @return boolean
	 */
	public boolean delUserWithOtp(int cpid, String account, String otp, String cpuser, String cppassword) throws IOException, ObjectException {
		Object [] params = {
			new Integer(cpid),
			account,
			otp,
			cpuser,
			cppassword,
			null // trailing slot, sent as XmlRpcNull
		};
		
		return ((Boolean)execute("INIOtpObj.delUserWithOtp", params)).booleanValue();
	}
	/**
	 * 
	 * @param cpid 사업자코드
	 * @param account
	 * @param cpuser server.cfg 설정 파일 cpuser값
	 * @param cppassword server.cfg 설정 파일 cppassword값
	 * @return boolean
	 */
	public boolean delUserWithSC(int cpid, String account, String cpuser, String cppassword) throws IOException, ObjectException {
		Object [] params = {
			new Integer(cpid),
			account,
			cpuser,
			cppassword,
			null // trailing slot, sent as XmlRpcNull
		};
		
		return ((Boolean)execute("INIOtpObj.delUserWithSC", params)).booleanValue();
	}
	/**
	 * Dynamic PW 용도 사용자 인증 - 레디우스 사용
	 * @param cpid 사업자코드
	 * @param account 사용자 아이디
	 * @param radiustype Radius Type
	 * @param hashdata Radius Attributes
	 * @param cpuser server.cfg 설정 파일 cpuser값
	 * @param cppassword server.cfg 설정 파일 cppassword값
	 * @return Hashtable
	 */
	public Hashtable validateUserRadius(int cpid, String account, int radiustype, Hashtable hashdata, String cpuser, String cppassword) throws IOException, ObjectException
	{
		Object [] params = {
				new Integer(cpid),
				account, 
				new Integer(radiustype),
				hashdata,
				cpuser,
				cppassword,
				null // trailing slot, sent as XmlRpcNull
		};
		return (Hashtable)execute("INIOtpObj.validateUserRadius", params);
	}
	/**
	 * 사용자 OTP 재등록하기
	 * @param cpid 사업자코드
	 * @param account 사용자 아이디
	 * @param fotp 1번째 입력한 OTP
	 * @param sotp 2번쨰 입력한 OTP
	 * @param cpuser server.cfg 설정 파일 cpuser값
	 * @param cppassword server.cfg 설정 파일 cppassword값 
	 * @return boolean
	 */
	public boolean ReSyncUser(int cpid, String account, String fotp, String sotp, String cpuser, String cppassword) throws IOException, ObjectException {
		Object [] params = {
			new Integer(cpid),
			account,
			fotp,
			sotp,
			cpuser,
			cppassword,
			null // trailing slot, sent as XmlRpcNull
		};
		
		return ((Boolean)execute("INIOtpObj.ReSyncUser", params)).booleanValue();
	}
	
	private Object execute(String rpcobj, Object[] params) throws IOException, ObjectException {
		
		Vector vparams = new Vector();
		
		for (int i=0; i < params.length; i++) {
			if (params[i] == null) {
				vparams.add(XmlRpcNull);
			} else {
				vparams.add(params[i]);
			}
		}
		
		return (client.execute(rpcobj, vparams));
	}
	
	// form-encodes a request value; null is sent as "null"
	private String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "euc-kr");
	}
	
	/**
	 * 사용자 인증 하기
	 * @param cpid 사업자코드
	 * @param account 사용자 아이디
	 * @param otp 일회용 패스워드
	 * @param cpuser server.cfg 설정 파일 cpuser값
	 * @param cppassword server.cfg 설정 파일 cppassword값 
	 */
	public boolean validateUser(int cpid, String account, String otp, String cpuser, String cppassword) throws ObjectException
	{
		String serverURL = new StringBuffer( url).append("/MOTPValidation/ValidationServlet").toString();
		
		HttpURLConnection httpURLConnection = null;
		URL target = null;
		String result = null;
		
		BufferedWriter writer = null;
		BufferedReader reader = null;
		try{
			target = new URL(serverURL);
			httpURLConnection = (HttpURLConnection) target.openConnection();					
		    	httpURLConnection.setDoOutput(true);
		    	httpURLConnection.setRequestMethod("POST");		    
		    	httpURLConnection.connect();							
	       	writer = new BufferedWriter(new OutputStreamWriter(httpURLConnection.getOutputStream()));
	       	
	       	StringBuffer argument = new StringBuffer();
	       	argument.append("cpid=");
	       	argument.append(cpid);
	       	argument.append("&account="); 
	       	argument.append(encodeParam(account));
	       	argument.append("&otp=");
	       	argument.append(encodeParam(otp));
	       	argument.append("&cpuser=");
	       	argument.append(encodeParam(cpuser));
	       	argument.append("&cppassword=");
	       	argument.append(encodeParam(cppassword));
	       		       	
	       	writer.write(argument.toString());
	       	writer.flush();
	       	
	       	
	       	StringBuffer sb = new StringBuffer();
	       	String strBuf;
	       	reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
	       	while((strBuf = reader.readLine()) != null) {
	       		sb.append(strBuf);
		   	}
	       	   	
		   	String resultstr = sb.toString();

		   	
		   	int faultcode = 0;
		   	String faultmessage = null;

			Map params = FormUrlCodec.decodeFormUrl(resultstr,"euc-kr");

			String faultcodestr = (String)params.get("faultcode");
			
			if(faultcodestr != null)
			{
				faultcode = Integer.parseInt(faultcodestr);
				faultmessage = (String)params.get("faultmessage");
				throw new ObjectException(faultcode, URLDecoder.decode((faultmessage == null) ?
						XmlRpcNull : faultmessage, "euc_kr"));
			}
			result = params.get("result").toString();

		} catch (ObjectException xmle) {
			throw xmle;
		} catch(Exception e) {

			throw new ObjectException(0, e.getMessage());
		} finally {
	     	try {
		    if (writer != null) writer.close();
	     	} catch(IOException e) {e.printStackTrace();}
	     	try {
		    if (reader != null) reader.close();
	     	} catch(IOException e) {e.printStackTrace();}        
	     	httpURLConnection.disconnect();
	 	}
		return result.equals("1");
	}
	
	public boolean validateSoftPin(int cpid, String account, String otp, String cpuser, String cppassword) throws ObjectException
	{
		String serverURL = new StringBuffer( url).append("/MOTPValidation/ValidationServlet").toString();
		
		HttpURLConnection httpURLConnection = null;
		URL target = null;
		String result = null;
		
		BufferedWriter writer = null;
		BufferedReader reader = null;
		try{
			target = new URL(serverURL);
			httpURLConnection = (HttpURLConnection) target.openConnection();					
		    	httpURLConnection.setDoOutput(true);
		    	httpURLConnection.setRequestMethod("POST");		    
		    	httpURLConnection.connect();							
	       	writer = new BufferedWriter(new OutputStreamWriter(httpURLConnection.getOutputStream()));
	       	
	       	StringBuffer argument = new StringBuffer();
	       	argument.append("cpid=");
	       	argument.append(cpid);
	       	argument.append("&account="); 
	       	argument.append(encodeParam(account));
	       	argument.append("&otp=");
			argument.append(encodeParam(otp));
			argument.append("&pintype=");
			argument.append("3");
	       	argument.append("&cpuser=");
	       	argument.append(encodeParam(cpuser));
	       	argument.append("&cppassword=");
	       	argument.append(encodeParam(cppassword));
	       		       	
	       	writer.write(argument.toString());
	       	writer.flush();
	       	
	       	
	       	StringBuffer sb = new StringBuffer();
	       	String strBuf;
	       	reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
	       	while((strBuf = reader.readLine()) != null) {
	       		sb.append(strBuf);
		   	}
	       	   	
		   	String resultstr = sb.toString();

		   	
		   	int faultcode = 0;
		   	String faultmessage = null;

			Map params = FormUrlCodec.decodeFormUrl(resultstr,"euc-kr");

			String faultcodestr = (String)params.get("faultcode");
			
			if(faultcodestr != null)
			{
				faultcode = Integer.parseInt(faultcodestr);
				faultmessage = (String)params.get("faultmessage");
				throw new ObjectException(faultcode, URLDecoder.decode((faultmessage == null) ?
						XmlRpcNull : faultmessage, "euc_kr"));
			}
			result = params.get("result").toString();

		} catch (ObjectException xmle) {
			throw xmle;
		} catch(Exception e) {

			throw new ObjectException(0, e.getMessage());
		} finally {
	     	try {
		    if (writer != null) writer.close();
	     	} catch(IOException e) {e.printStackTrace();}
	     	try {
		    if (reader != null) reader.close();
	     	} catch(IOException e) {e.printStackTrace();}        
	     	httpURLConnection.disconnect();
	 	}
		return result.equals("1");
	}
}
