/*
 * Checks the rules that requests and answers rely on: answer signatures in app_secret, and each
 * handler's refusals with the text they leave in FParame.ErrorString. It also covers URLs that
 * drop empty values yet stay signed, the JSON taken out of an answer, time shifted by the server's
 * clock, and upload URLs. The @Before method resets app and login data, so each test starts from
 * the same keys and sid 2.
 */
package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milelix.activity.UploadFile;
import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.RequestHandle;
import com.milelix.login.RunupUserKey;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The rules that the jobs rest on: signatures, refusals, URLs, time and upload URLs. */
public class RulesTest extends SdkTestBase {
	/**
	 * 32 hex characters; a token one character shorter is refused below.
	 */
	static final String TOKEN = "0123456789abcdef0123456789abcdef";

	@Before
	public void appData() {
		// With debug on, the SDK logs the commands it handles.
		Funmilyframework.Runup_Debug = true;
		FParame._appData = new HashMap<String, String>(Map.of("app_id", "10010001", "cooper_id", "3",
				"cooper_key", "example-cooper-key", "app_key", "example-app-key"));
		FParame._LoginData = new HashMap<String, String>(Map.of("access_token", TOKEN, "mode", "4", "sid", "2"));
	}

	/** An answer signed as the server signs it. */
	private static String signed(String json) throws Exception {
		HashMap<String, String> fields = FParame.GetJSONObject(json);
		// getClientKey signs the other fields, and CheckClientKey compares against app_secret. A
		// change to any field, or to cooper_key, therefore fails the check.
		fields.put("app_secret", RunupUserKey.getClientKey(fields));
		return new JSONObject(fields).toString();
	}

	@Test
	public void aChangedFieldOrAnotherKeyRefusesTheSignature() throws Exception {
		String answer = signed("{\"status\":\"1\",\"uid\":\"1001\",\"method\":\"x\"}");
		assertTrue(RunupUserKey.CheckClientKey(answer));
		assertFalse(RunupUserKey.CheckClientKey(answer.replace("1001", "1002")));
		// The signature depends on cooper_key, so the same answer fails under another key.
		FParame._appData.put("cooper_key", "another-cooper-key");
		assertFalse(RunupUserKey.CheckClientKey(answer));
	}

	@Test
	public void theAnswersRefuseWhatTheyDontTrust() throws Exception {
		// An error field refuses the login, and its text becomes ErrorString.
		assertFalse(RequestHandle.LoginDataHandleDo("{\"error\":\"banned\"}", gameActivity));
		assertEquals("banned", FParame.ErrorString);
		String login = "{\"access_token\":\"%s\",\"login_token\":\"" + TOKEN + "\",\"uid\":\"1001\",\"mode\":\"4\"}";
		// A correctly signed answer whose access_token differs from the saved one is still
		// refused.
		assertFalse(RequestHandle.LoginDataHandleDo(signed(String.format(login, TOKEN.substring(1))), gameActivity));
		assertEquals("Access Token Error", FParame.ErrorString);
		assertTrue(RequestHandle.LoginDataHandleDo(signed(String.format(login, TOKEN)), gameActivity));

		String openid = "{\"game_account\":\"ga1001\",\"game_check_key\":\"k\",\"sid\":\"2\",\"app_id\":\"%s\",\"cooper_id\":\"%s\"}";
		// Open id answers must name this app's app_id and cooper_id, and the checks report them in
		// that order.
		assertFalse(RequestHandle.RequestOpenIdHandleDo(signed(String.format(openid, "10010002", "3"))));
		assertEquals("app id Error", FParame.ErrorString);
		assertFalse(RequestHandle.RequestOpenIdHandleDo(signed(String.format(openid, "10010001", "4"))));
		assertEquals("cooper id Error", FParame.ErrorString);
		assertTrue(RequestHandle.RequestOpenIdHandleDo(signed(String.format(openid, "10010001", "3"))));

		// 15 characters are refused and 16 accepted.
		assertFalse(RequestHandle.RequestInvoiceNumHandleDo(signed("{\"orderno\":\"123456789012345\"}")));
		assertEquals("Invoice Num Length Error", FParame.ErrorString);
		assertTrue(RequestHandle.RequestInvoiceNumHandleDo(signed("{\"orderno\":\"1234567890123456\"}")));

		// Six characters are refused and seven accepted.
		assertFalse(RequestHandle.RequestRecoverCodeHandleDo(signed("{\"recover_code\":\"ABC234\"}")));
		assertTrue(RequestHandle.RequestRecoverCodeHandleDo(signed("{\"recover_code\":\"ABC2345\"}")));
	}

	@Test
	public void emptyValuesLeaveTheUrlAndItsSignatureHolds() throws Exception {
		// A blank role_name and the text null count as empty, so neither appears in the URL, and
		// no mac is sent either.
		HashMap<String, String> role = new HashMap<String, String>(Map.of("role_name", " ", "user_id", "null"));
		String url = CreateURL.CreateRoleURL(role);
		assertFalse(url.contains("role_name=") || url.contains("user_id=") || url.contains("mac="));
		HashMap<String, String> sent = new HashMap<String, String>();
		// The pairs are split back out of the query. app_secret must equal the signature over all
		// the other sent fields, so dropped fields are not part of it.
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			sent.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		assertEquals("2", sent.get("sid"));
		assertEquals(sent.remove("app_secret"), RunupUserKey.getClientKey(sent));
	}

	@Test
	public void anAnswersWholeJsonIsTakenAndReversedBracesAreNone() throws Exception {
		// Text with a notice before nested JSON passes, while a closing brace before an opening
		// one means there is no JSON.
		assertTrue(FParame.TesJsonString("Notice {\"a\":{\"b\":\"1\"}}"));
		assertFalse(FParame.TesJsonString("} no answer {"));
		List<String> answers = new ArrayList<String>();
		HttpConnect.register_Listener((request, error) -> answers.add(error + " " + FParame.ErrorString));
		// The path ends in "} {" URL-encoded. The answer therefore has its braces reversed, and
		// the listener hears error 1 with Data Error.
		HttpConnect.sUrl = FParame.NoteURL + "/%7D%20%7B";
		HttpConnect.Gethttp("RulesTest");
		await(() -> !answers.isEmpty());
		assertEquals("1 Data Error", answers.get(0));
	}

	@Test
	public void requestTimesFollowTheServersClock() throws Exception {
		// The server's clock runs 1000 ahead. After the app info answer, getUnixTime differs from
		// local time by that offset, within 2 for the time the calls take.
		server.clockOffset = 1000;
		assertTrue(RequestHandle.RequestAppInfoHandleDo(fetch(CreateURL.CreateAppinfoURL(app))));
		long shift = Long.parseLong(FParame.getUnixTime()) - Long.parseLong(FParame.getThisUnixTime());
		assertTrue(Math.abs(shift - 1000) <= 2);
	}

	@Test
	public void uploadUrlsNameTheirPostAndData() throws Exception {
		String data = "{\"sessionid\":\"s1\",\"basic_id\":\"b2\",\"sign\":\"c3\"}";
		// isUploadURL picks the upload or re-upload endpoint from the prefix and keeps the data
		// after it, decoded when it was URL-encoded. A URL with neither prefix is not an upload.
		assertTrue(FParame.isUploadURL(FParame.UploadPic + URLEncoder.encode(data, "UTF-8")));
		assertEquals(FParame.UploadUrl, UploadFile.UpLoadURL);
		assertEquals(data, UploadFile.user_data);
		assertTrue(FParame.isUploadURL(FParame.REUploadPic + data));
		assertEquals(FParame.ReUploadUrl, UploadFile.UpLoadURL);
		assertFalse(FParame.isUploadURL(FParame.BasicUrl + "#" + data));
	}
}
