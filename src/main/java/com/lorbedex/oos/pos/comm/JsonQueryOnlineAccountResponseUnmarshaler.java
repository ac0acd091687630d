/*
 * Parses an online-account query reply from JSON text into QueryOnlineAccountResponseData. It
 * reads the nested queryOnlineAccountResponse object and maps JSON null, a missing key and the
 * string "null" to Java null for the money and customer fields.
 */
package com.lorbedex.oos.pos.comm;

import com.lorbedex.oos.comm.common.UnmarshalException;
import com.lorbedex.oos.comm.facades.QueryOnlineAccountResponseData;

import javax.inject.Singleton;

import org.joda.money.BigMoney;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class JsonQueryOnlineAccountResponseUnmarshaler {
	private static Logger logger = LoggerFactory.getLogger(JsonQueryOnlineAccountResponseUnmarshaler.class);

	public QueryOnlineAccountResponseData unmarshal(String input) {
		try {
			JSONObject jObj = new JSONObject(input).getJSONObject("queryOnlineAccountResponse");

			// Only JSONException is wrapped here. A type string that names no AccountType constant
			// makes valueOf throw IllegalArgumentException, which passes through unchanged. A
			// customer value that is present is trimmed.
			return new QueryOnlineAccountResponseData(
					QueryOnlineAccountResponseData.AccountType.valueOf(jObj.getString("type")),
					jObj.getString("scanCode"),
					parseMoney(jObj, "balance"),
					parseMoney(jObj, "creditline"),
					(jObj.isNull("customer") || jObj.getString("customer").equals("null")) ? null : jObj.getString("customer").trim()
			);
		} catch (JSONException e) {
			logger.error("Parsing JSON structure failed", e);
			throw new UnmarshalException("Parsing JSON structure failed", e);
		}
	}

	private BigMoney parseMoney(JSONObject jObj, String key) throws JSONException {
		// isNull is also true for a missing key, so an absent creditline and "creditline":"null"
		// both give null. Any other text goes to BigMoney.parse, which expects a currency code and
		// an amount, such as "EUR 12.50".
		if (jObj.isNull(key) || jObj.getString(key).equals("null"))
			return null;

		return BigMoney.parse(jObj.getString(key));
	}
}
