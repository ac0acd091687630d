/*
 * Parses a POS opening JSON string into PosOpeningData, reading the "opening" object's booking
 * date, cashier number, opening balance and shift id.
 */
package com.lorbedex.oos.pos.comm;

import com.lorbedex.oos.comm.common.UnmarshalException;
import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.pos.entity.config.PosOpeningData;

import javax.inject.Singleton;

import org.joda.money.BigMoney;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class JsonPosOpeningUnmarshaler {
  private static Logger logger = LoggerFactory.getLogger(JsonPosOpeningUnmarshaler.class);

  private BigMoney parseBigMoney(JSONObject rootObj, String name) throws JSONException {
    if (!(rootObj.isNull(name)) &&
        (!(rootObj.getString(name).equals("null")))) {
      return BigMoney.parse(rootObj.getString(name));
    }
    return null;
  }

  /**
   * A missing key, a JSON null or the text "null" gives null; any other value goes to
   * LocalDate.parse.
   */
  private LocalDate parseLocalDate(JSONObject rootObj, String name) throws JSONException {
    if (!(rootObj.isNull(name)) &&
        (!(rootObj.getString(name).equals("null")))) {
      return LocalDate.parse(rootObj.getString(name));
    }
    return null;
  }

  public PosOpeningData unmarshal(String source) {
    try {
      JSONObject json = new JSONObject(source);
      JSONObject rootObj = json.getJSONObject("opening");

      // cashierEmpNo and shiftId are required: getString and getLong throw JSONException when
      // either is missing, and that becomes UnmarshalException. Errors from the money or date
      // parsers escape as thrown.
      return new PosOpeningData(parseLocalDate(rootObj, "bookingDate"),
                                rootObj.getString("cashierEmpNo"),
                                parseBigMoney(rootObj, "openingBalance"),
                                rootObj.getLong("shiftId"));
    } catch (JSONException exc) {
      logger.error("Parsing JSON structure failed", exc);
      throw new UnmarshalException("Parsing JSON structure failed", exc);
    }
  }
}
