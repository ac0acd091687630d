/*
 * Parses a pay-online response JSON string into PosPayOnlineResponseData. It reads the
 * "payOnlineResponse" object, then a required status and optional old and new balances.
 */
package com.lorbedex.oos.pos.comm;

import com.lorbedex.oos.comm.common.UnmarshalException;
import com.lorbedex.oos.comm.facades.PosPayOnlineResponseData;

import javax.inject.Singleton;

import org.joda.money.BigMoney;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class JsonPayOnlineResponseUnmarshaler {
  private static Logger logger = LoggerFactory.getLogger(JsonPayOnlineResponseUnmarshaler.class);

  /**
   * Returns null for a missing key, a JSON null or the text "null"; any other value must parse as
   * a BigMoney string such as "EUR 10.00".
   */
  private BigMoney parseBigMoney(JSONObject rootObj, String name) throws JSONException {
    if (!(rootObj.isNull(name)) &&
        (!(rootObj.getString(name).equals("null")))) {
      return BigMoney.parse(rootObj.getString(name));
    }
    return null;
  }

  public PosPayOnlineResponseData unmarshal(String source) {
    try {
      JSONObject json = new JSONObject(source);
      JSONObject rootObj = json.getJSONObject("payOnlineResponse");

      // Only JSONException is converted to UnmarshalException. An unknown status name, or a
      // malformed money string, raises IllegalArgumentException, which passes through to the
      // caller.
      return new PosPayOnlineResponseData(PosPayOnlineResponseData.Status.valueOf(rootObj.getString("status")),
                                          parseBigMoney(rootObj, "oldBalance"),
                                          parseBigMoney(rootObj, "newBalance"));
    } catch (JSONException exc) {
      logger.error("Parsing JSON structure failed", exc);
      throw new UnmarshalException("Parsing JSON structure failed", exc);
    }
  }
}
