/*
 * Turns a JSON charge-response string into a ChargeOnlineAccountResponseData, reading the nested
 * chargeOnlineAccountResponse object and parsing its money fields with Joda-Money; any JSON
 * structure error is logged and rethrown as UnmarshalException.
 */
package com.lorbedex.oos.pos.comm;

import com.lorbedex.oos.comm.common.UnmarshalException;
import com.lorbedex.oos.comm.facades.ChargeOnlineAccountResponseData;

import javax.inject.Singleton;

import org.joda.money.BigMoney;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class JsonChargeOnlineAccountResponseUnmarshaler {

	private static Logger logger = LoggerFactory.getLogger(JsonChargeOnlineAccountResponseUnmarshaler.class);

	private BigMoney parseMoney(JSONObject json, String key) throws JSONException {
		// A key that is missing, JSON null, or the literal text "null" yields null; otherwise the
		// text must be in BigMoney format, e.g. "EUR 12.50".
		return json.isNull(key) || json.getString(key).equals("null") ? null : BigMoney.parse(json.getString(key));
	}

	public ChargeOnlineAccountResponseData unmarshal(String json) {
		try {
			JSONObject responseData = new JSONObject(json);

			JSONObject response = responseData.getJSONObject("chargeOnlineAccountResponse");

			// A missing scanCode or portalAccountBookingId makes getString or getLong throw
			// JSONException, which the catch below handles.
			return new ChargeOnlineAccountResponseData(response.getString("scanCode"), parseMoney(response, "oldBalance"), parseMoney(response, "newBalance"),
					parseMoney(response, "chargeAmount"), response.getLong("portalAccountBookingId"));

		} catch (JSONException e) {
			logger.error("Parsing JSON structure failed", e);
			// Wraps the cause so callers see one unmarshalling exception type.
			throw new UnmarshalException("Parsing JSON structure failed", e);
		}

	}

}
