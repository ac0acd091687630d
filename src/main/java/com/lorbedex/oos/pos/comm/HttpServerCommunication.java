/*
 * Implements the point-of-sale server operations against a portal over HTTP, using relative paths
 * under /if/posconnect that PortalHttpClient sends or resolves. Most operations build a JSON body,
 * either with the static org.json builders or with Gson wrappers, send it through a get or post
 * call, and turn the reply into entities with an injected unmarshaler or Gson. Failures are
 * rethrown as the operation's own checked exception. For opening and closing, portal state errors
 * reported as CommunicationException reasons are translated into PosOpeningException or
 * PosClosingException reasons. The only shared state is the injected collaborators, which must be
 * set before any instance method runs.
 */
package com.lorbedex.oos.pos.comm;

import com.lorbedex.oos.comm.common.CommunicationException;
import com.lorbedex.oos.comm.common.DeviceConfigurationException;
import com.lorbedex.oos.comm.common.MasterDataException;
import com.lorbedex.oos.comm.common.PairingException;
import com.lorbedex.oos.comm.common.PayOnlineException;
import com.lorbedex.oos.comm.common.PortalOperationException;
import com.lorbedex.oos.comm.common.PosClosingException;
import com.lorbedex.oos.comm.common.PosOpeningException;
import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.comm.common.TransactionDataException;
import com.lorbedex.oos.comm.facades.ChargeOnlineAccountRequestData;
import com.lorbedex.oos.comm.facades.ChargeOnlineAccountResponseData;
import com.lorbedex.oos.comm.facades.PosPayInvoiceRequestData;
import com.lorbedex.oos.comm.facades.PosPayInvoiceResponseData;
import com.lorbedex.oos.comm.facades.PosPayOnlineRequestData;
import com.lorbedex.oos.comm.facades.PosPayOnlineResponseData;
import com.lorbedex.oos.comm.facades.QueryOnlineAccountResponseData;
import com.lorbedex.oos.comm.facades.SingleItemOnlineQueryResponseData;
import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.common.types.PosDeviceSpec;
import com.lorbedex.oos.common.util.ProgressListener;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.entity.Customer;
import com.lorbedex.oos.pos.entity.EBill;
import com.lorbedex.oos.pos.entity.MasterData;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.TseInformation;
import com.lorbedex.oos.pos.entity.config.BalanceType;
import com.lorbedex.oos.pos.entity.config.ClosePosData;
import com.lorbedex.oos.pos.entity.config.ClosePosResponseData;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.Pos;
import com.lorbedex.oos.pos.entity.config.PosLocalOpenData;
import com.lorbedex.oos.pos.entity.config.PosOpeningData;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration;
import com.lorbedex.oos.pos.persist.common.DeviceConfigurationDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntityHC4;
import org.joda.money.BigMoney;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpServerCommunication implements ServerCommunication {

	/**
	 * These fields are package-private so the Dagger adapter can assign them. They are null on an
	 * instance built with new until injectMembers runs.
	 */
	@Inject
	JsonMasterDataUnmarshaler masterDataUnmarshaler;
	@Inject
	JsonTransactionDataMarshaler transactionDataMarshaler;
	@Inject
	JsonDeviceConfigurationUnmarshaler deviceConfigurationUnmarshaler;
	@Inject
	JsonPosOpeningUnmarshaler posOpeningUnmarshaler;
	@Inject
	JsonPayOnlineResponseUnmarshaler payOnlineResponseUnmarshaler;
	@Inject
	JsonQueryOnlineAccountResponseUnmarshaler queryOnlineAccountResponseUnmarshaler;
	@Inject
	JsonChargeOnlineAccountResponseUnmarshaler chargeOnlineAccountResponseUnmarshaler;
	/**
	 * Every network call in this class goes through this client, which receives paths relative to
	 * the portal; exportEBill uses its resolveUrl only to build a URL.
	 */
	@Inject
	PortalHttpClient portalHttpClient;
	/**
	 * Supplies the tenantId for eBill paths and the local translation properties that
	 * getDeviceConfiguration copies into the printed-bill settings.
	 */
	@Inject
	DeviceConfigurationDao deviceConfigurationDao;
	@Inject
	Gson gson;

	/**
	 * A null argument yields "{}", which is the body requestClosePos sends when the POS asks to
	 * close without counted amounts.
	 */
	static String buildClosePosRequest(ClosePosData data) throws JSONException {
		if (data == null) {
			return "{}";
		}
		JSONObject closeRequest = new JSONObject();
		// BigMoney.toString yields the currency code, a space and the amount, e.g. "EUR 250.00";
		// parseBigMoney reads the same form back.
		closeRequest.put("closingBalance", data.closingBalance.toString());
		JSONObject denomination = new JSONObject();
		// Starting from zero in the closing currency makes plus throw a currency mismatch if a
		// denomination is in another currency.
		BigMoney zeroMoney = BigMoney.zero(data.closingBalance.getCurrencyUnit());
		// A plain closing amount (no counts) is sent without denomination.
		if (data.denomCash != null) {
			for (Map.Entry<BigMoney, Integer> cashEntry : data.denomCash.entrySet()) {
				BigMoney denom = cashEntry.getKey();
				// A null count is treated as zero. Example: key EUR 0.50 with count 4 gives zero
				// plus 0.50 = EUR 0.50, times 4 = EUR 2.00, stored as "EUR 0.50" -> "EUR 2.00".
				int number = cashEntry.getValue() != null ? cashEntry.getValue() : 0;
				denomination.put(denom.toString(), zeroMoney.plus(denom).multipliedBy(number).toString());
			}
		}
		if (data.denomCards != null) {
			for (Map.Entry<PaymentType, BigMoney> cardEntry : data.denomCards.entrySet()) {
				// Card totals share the denomination object with cash, keyed by the PaymentType
				// constant name instead of a money string.
				denomination.put(cardEntry.getKey().name(), cardEntry.getValue().toString());
			}
		}
		// The object is sent whenever either map exists, even if it is empty, so an empty map
		// produces "denomination":{}.
		if (data.denomCash != null || data.denomCards != null) {
			closeRequest.put("denomination", denomination);
		}
		JSONObject posClosing = new JSONObject();
		// Final shape: {"closeRequest":{"closingBalance":..., "denomination":{...}}}.
		posClosing.put("closeRequest", closeRequest);
		return posClosing.toString();
	}

	static String buildChargeOnlineAccountRequest(ChargeOnlineAccountRequestData data) throws JSONException {
		JSONObject o = new JSONObject();
		// org.json's put removes the key for a null value, so a null scan code is simply absent
		// from the body.
		o.put("scanCode", data.scanCode);
		o.put("chargeAmount", data.chargeAmount.toString());
		JSONObject wrapper = new JSONObject();
		wrapper.put("chargeOnlineAccountRequest", o);
		return wrapper.toString();
	}

	static String buildLocalOpenRequest(PosLocalOpenData data) throws JSONException {
		JSONObject localOpenJson = new JSONObject();
		localOpenJson.put("bookingDate", data.bookingDate.toString());
		localOpenJson.put("cashierEmpNo", data.cashierEmpNo);
		localOpenJson.put("openingBalance", data.openingBalance.toString());
		// shiftId is optional: with a null value the key is left out rather than sent empty.
		if (data.shiftId != null) {
			localOpenJson.put("shiftId", data.shiftId);
		}
		JSONObject localOpen = new JSONObject();
		localOpen.put("localOpenRequest", localOpenJson);
		return localOpen.toString();
	}

	/**
	 * This builder is an instance method, unlike the static ones, because it needs the injected
	 * Gson. It serializes the whole request object under "invoiceRequest".
	 */
	private String buildPayInvoiceRequest(PosPayInvoiceRequestData data) {
		Map<String, PosPayInvoiceRequestData> map = new HashMap<String, PosPayInvoiceRequestData>();
		map.put("invoiceRequest", data);
		return gson.toJson(map);
	}

	static String buildPayOnlineRequest(PosPayOnlineRequestData data) throws JSONException {
		JSONObject o = new JSONObject();
		// Voucher mode support is always announced, whatever the request data says.
		o.put("supportsVoucherMode", Boolean.TRUE);
		o.put("scanCode", data.scanCode);
		o.put("grossAmount", data.grossAmount.toString());
		o.put("billId", data.billId);
		JSONObject wrapper = new JSONObject();
		wrapper.put("payOnlineRequest", o);
		return wrapper.toString();
	}

	static BigMoney parseBigMoney(JSONObject object, String name) throws JSONException {
		// Returns null when the key is missing, holds JSON null, or holds the literal text "null".
		// Any other text must parse as "CUR amount" or BigMoney.parse throws.
		return (object.isNull(name) || object.getString(name).equals("null")) ? null : BigMoney.parse(object.getString(name));
	}

	static ClosePosResponseData parseClosePosResponse(String response) throws JSONException {
		JSONObject closed = new JSONObject(response);
		// The expected reply is {"closed":{"closingBalance":"EUR 100.00", "<BalanceType
		// name>":"...", ...}}.
		closed = closed.getJSONObject("closed");
		BigMoney closingBalance = parseBigMoney(closed, "closingBalance");
		// closingBalance must be present. A null value makes this line throw NullPointerException,
		// which closePos wraps in PosClosingException.
		BigMoney sumMisc = BigMoney.zero(closingBalance.getCurrencyUnit());
		Map<BalanceType, BigMoney> map = new HashMap<BalanceType, BigMoney>();
		// Every key except closingBalance is sorted. Names of BalanceType constants other than
		// misc map to their own entry. misc and unknown names are summed into misc, so
		// {"misc":"EUR 5.00","tips":"EUR 15.00"} yields misc = EUR 20.00.
		for (Iterator<?> iter = closed.keys(); iter.hasNext();) {
			String rawName = iter.next().toString();
			if ("closingBalance".equals(rawName)) {
				continue;
			}
			try {
				BalanceType type = BalanceType.valueOf(rawName);
				if (BalanceType.misc.equals(type)) {
					sumMisc = sumMisc.plus(parseBigMoney(closed, rawName));
				} else {
					map.put(type, parseBigMoney(closed, rawName));
				}
			} catch (IllegalArgumentException e) {
				sumMisc = sumMisc.plus(parseBigMoney(closed, rawName));
			}
		}
		// misc is always present in the result, as zero in the closing currency when the reply had
		// no such entries.
		map.put(BalanceType.misc, sumMisc);
		return new ClosePosResponseData(closingBalance, map);
	}

	static String buildPairingRequest(String pairingKey, PosDeviceSpec spec) throws JSONException {
		JSONObject pairingRequestJson = new JSONObject();
		pairingRequestJson.put("pairingKey", pairingKey);
		pairingRequestJson.put("deviceId", spec.deviceId);
		pairingRequestJson.put("deviceDescription", spec.deviceDescription);
		pairingRequestJson.put("deviceManufacturer", spec.deviceManufacturer);
		pairingRequestJson.put("deviceProduct", spec.deviceProduct);
		pairingRequestJson.put("deviceBrand", spec.deviceBrand);
		pairingRequestJson.put("deviceModel", spec.deviceModel);
		// The JSON keys spell "OS" in capitals, while the PosDeviceSpec fields use "Os".
		pairingRequestJson.put("deviceOSName", spec.deviceOsName);
		pairingRequestJson.put("deviceOSVersion", spec.deviceOsVersion);
		JSONObject pairingRequest = new JSONObject();
		pairingRequest.put("pairingRequest", pairingRequestJson);
		return pairingRequest.toString();
	}

	static String parsePairingAuthKey(String response) throws JSONException {
		JSONObject pairResultJson = new JSONObject(response);
		// Expects {"pairResult":{"authKey":...}}. A missing object or key throws JSONException,
		// which pairDevice wraps.
		pairResultJson = pairResultJson.getJSONObject("pairResult");
		return pairResultJson.getString("authKey");
	}
	
	// ###################################################################
	// interface implementation
	// ###################################################################

	@Override
	public ChargeOnlineAccountResponseData chargeOnlineAccount(ChargeOnlineAccountRequestData data) throws PayOnlineException {
		try {
			// The payment calls (this one, payOnline and payInvoice) use postJson, whereas state
			// changes and uploads of transactions use postJsonWithRetry. Any failure, including
			// JSON building or unmarshalling, becomes PayOnlineException.
			String response = portalHttpClient.postJson("/if/posconnect/ops015/chargeOnlineAccount", buildChargeOnlineAccountRequest(data));
			ChargeOnlineAccountResponseData responseData = chargeOnlineAccountResponseUnmarshaler.unmarshal(response);
			return responseData;
		} catch (Exception e) {
			throw new PayOnlineException(e);
		}
	}

	@Override
	public String exportEBill(EBill eBill) {
		// Only builds the absolute URL of an eBill without contacting the portal. The segments are
		// tenant, store, POS, compact booking date, shift, transaction id and key, the same layout
		// sendEBill posts to. Parse errors propagate unwrapped.
		return portalHttpClient.resolveUrl("/if/posconnect/ebill001/ebill/"
				+ deviceConfigurationDao.getConfiguration().tenantId
				+ "/"
				+ eBill.txId.storeNumber
				+ "/"
				+ eBill.txId.posNumber
				+ "/"
				+ LocalDate.parse(eBill.txId.bookingDate).toCompactString()
				+ "/"
				+ eBill.txId.shiftId
				+ "/"
				+ eBill.txId.id
				+ "/"
				+ eBill.key
		);
	}

	@Override
	public ClosePosResponseData closePos(ClosePosData data) throws PosClosingException {
		try {
			// The body from buildClosePosRequest goes out with retry, and the reply is parsed into
			// closing balance plus per-type totals.
			return parseClosePosResponse(portalHttpClient.postJsonWithRetry("/if/posconnect/ops015/closed", buildClosePosRequest(data)));
		} catch (CommunicationException e) {
			// FORBIDDEN, 412 and CONFLICTING_STATE become PosClosingException reasons carrying no
			// cause. Any other reason is wrapped with the original exception.
			if (e.getReason() == CommunicationException.Reason.FORBIDDEN) {
				throw new PosClosingException(PosClosingException.Reason.FORBIDDEN);
			}
			if (e.getReason() == CommunicationException.Reason.PRECONDITION_FAILED_412) {
				throw new PosClosingException(PosClosingException.Reason.PORTAL_STATE_MUST_BE_SWITCHED_TO_CLOSED);
			}
			if (e.getReason() == CommunicationException.Reason.CONFLICTING_STATE) {
				throw new PosClosingException(PosClosingException.Reason.ILLEGAL_PORTAL_STATE);
			}
			throw new PosClosingException(e);
		} catch (Exception e) {
			throw new PosClosingException(e);
		}
	}

	@Override
	public String pairDevice(String pairingKey, PosDeviceSpec spec) throws PairingException {
		// A missing key is rejected before any request is built or sent. A null spec instead fails
		// inside the try and arrives as a wrapped PairingException.
		if (pairingKey == null) {
			throw new PairingException(PairingException.Reason.MISSING_PAIRING_KEY);
		}
		try {
			String pairingRequest = buildPairingRequest(pairingKey, spec);
			String response = portalHttpClient.postJsonWithRetry("/if/posconnect/ops015/pair", pairingRequest);
			// The returned auth key is the only result of pairing, and nothing is stored here.
			return parsePairingAuthKey(response);
		} catch (Exception e) {
			throw new PairingException(e);
		}
	}

	@Override
	public Customer[] fetchCustomers(String query) throws PortalOperationException {
		try {
			// The query is form-encoded as UTF-8 (a space becomes '+'). A null query throws inside
			// the try and is reported as "customer query failed".
			final String response = portalHttpClient.getWithRetry("/if/posconnect/ops015/queryCustomer?search=" + URLEncoder.encode(query, "utf-8"));
			// The reply must be a top-level JSON array, which Gson maps onto Customer[].
			return gson.fromJson(response, Customer[].class);
		} catch (Exception e) {
			throw new PortalOperationException("customer query failed", e);
		}
	}

	@Override
	public QueryOnlineAccountResponseData queryOnlineAccount(String scanCode) throws PayOnlineException {
		try {
			// The scan code becomes the final path segment without encoding. This call uses plain
			// get, not getWithRetry.
			String response = portalHttpClient.get("/if/posconnect/ops015/queryOnlineAccount/" + scanCode);
			QueryOnlineAccountResponseData responseData = queryOnlineAccountResponseUnmarshaler.unmarshal(response);
			return responseData;
		} catch (Exception e) {
			throw new PayOnlineException(e);
		}
	}

	@Override
	public MasterData loadMasterData(final ProgressListener progressListener) throws MasterDataException {
		File tmpFile = null;
		try {
			// The progress listener is optional, and every use of it here checks it or passes it
			// on.
			if (progressListener != null) {
				progressListener.onProgress("loading from server");
			}
			// The master data is downloaded into a file in the application's cache directory, then
			// streamed into the unmarshaler rather than read as one String.
			tmpFile = portalHttpClient.getToCache("/if/posconnect/ops015/masterData", PosApplication.getInstance().getCacheDir(), progressListener);
			return masterDataUnmarshaler.unmarshal(new FileInputStream(tmpFile), progressListener);
		} catch (Exception e) {
			throw new MasterDataException(e);
		} finally {
			// Runs after unmarshal has returned or thrown, so the temp file is deleted on both
			// paths. If the download itself failed, tmpFile is still null and nothing is deleted.
			if (tmpFile != null) {
				tmpFile.delete();
			}
		}
	}

	@Override
	public PosPayOnlineResponseData payOnline(PosPayOnlineRequestData data) throws PayOnlineException {
		try {
			String response = portalHttpClient.postJson("/if/posconnect/ops015/payOnline", buildPayOnlineRequest(data));
			PosPayOnlineResponseData responseData = payOnlineResponseUnmarshaler.unmarshal(response);
			return responseData;
		} catch (Exception e) {
			throw new PayOnlineException(e);
		}
	}

	@Override
	public Long uploadFile(String fileName, String mime, File file, long checksum) throws TransactionDataException {
		try {
			String[][] headers = new String[3][2];
			// The three headers carry the checksum, the fileName in the serial header and the mime
			// argument in the clientId header.
			headers[0] = new String[] { "X-EH2POS-CRC32", "" + checksum };
			headers[1] = new String[] { "X-EH2POS-serial", fileName };
			headers[2] = new String[] { "X-EH2POS-clientId", mime };
			final String portalResponse = portalHttpClient.postFile("/if/posconnect/tx008/postTseArchive", file, headers);
			@SuppressWarnings("unchecked")
			Map<String, Object> wrapper = gson.fromJson(portalResponse, Map.class);
			// Concatenating with "" turns a missing key into "null", giving for example the
			// message upload not ok 'null'.
			String portalUploadResult = "" + wrapper.get("upload");
			if (!"ok".equals(portalUploadResult)) {
				throw new RuntimeException("upload not ok '" + portalUploadResult + "'");
			}
			Long id = StringHelper.parseLongSafe("" + wrapper.get("id"));
			if (id == null) {
				throw new RuntimeException("no archive id assigned in portal");
			}
			// Assigning to a primitive long unboxes the Long, so an unparseable crc32 throws
			// NullPointerException, which the catch below wraps. Example: sending 123456 passes
			// only if the portal echoes crc32 123456.
			long responseChecksum = StringHelper.parseLongSafe("" + wrapper.get("crc32"));
			if (responseChecksum != checksum) {
				throw new RuntimeException("checksum mismatch with portal");
			}
			return id;
		} catch (Exception e) {
			throw new TransactionDataException("sendTseArchive failed", e);
		}
	}

	@Override
	public void finishClosing() throws PosClosingException {
		try {
			// Posts with no body. Only CONFLICTING_STATE is translated to a reason, and every
			// other failure is wrapped.
			portalHttpClient.postJsonWithRetry("/if/posconnect/ops015/closePreparing", null);
		} catch (CommunicationException e) {
			if (e.getReason() == CommunicationException.Reason.CONFLICTING_STATE) {
				throw new PosClosingException(PosClosingException.Reason.ILLEGAL_PORTAL_STATE);
			}
			throw new PosClosingException(e);
		} catch (Exception e) {
			throw new PosClosingException(e);
		}
	}

	@Override
	public MasterData getMasterData(final String scanCode) {
		// Nothing is caught here, so transport or parse failures reach the caller unwrapped. The
		// scan code is appended to the query string unencoded.
		final String response = portalHttpClient.get("/if/posconnect/ops015/querySingleItem?scancode=" + scanCode);
		SingleItemOnlineQueryResponseData.Wrapper dataWrapper = gson.fromJson(response, SingleItemOnlineQueryResponseData.Wrapper.class);
		// Reuses the master-data conversion on the single-item reply's products and plus lists, so
		// the result has the same form as a full master-data load.
		return masterDataUnmarshaler.toMasterData(dataWrapper.querySingleItemResponse.products, dataWrapper.querySingleItemResponse.plus);
	}

	@Override
	public void sendEBill(EBill eBill) throws TransactionDataException {
		try {
			// An empty header array means the request carries no extra headers.
			final String[][] headers = new String[0][];
			final String url = "/if/posconnect/ebill001/postEBill/"
					+ deviceConfigurationDao.getConfiguration().tenantId
					+ "/"
					+ eBill.txId.storeNumber
					+ "/"
					+ eBill.txId.posNumber
					+ "/"
					+ LocalDate.parse(eBill.txId.bookingDate).toCompactString()
					+ "/"
					+ eBill.txId.shiftId
					+ "/"
					+ eBill.txId.id
					+ "/"
					+ eBill.key;
			// The eBill content is posted as a text/plain entity. HttpClient's TEXT_PLAIN constant
			// fixes the charset to ISO-8859-1.
			portalHttpClient.postEntity(url, new StringEntityHC4(eBill.content, ContentType.TEXT_PLAIN), headers);
		} catch (Exception e) {
			throw new TransactionDataException("sending of eBill failed", e);
		}
	}

	@Override
	public void storeTseInformation(TseInformation tseInfo) throws TransactionDataException {
		try {
			final Map<String, TseInformation> tseInfoWrapper = new HashMap<String, TseInformation>();
			// The portal expects the TSE information wrapped under "tseInfo" rather than as a bare
			// object.
			tseInfoWrapper.put("tseInfo", tseInfo);
			final String tseInfoJson = gson.toJson(tseInfoWrapper);
			portalHttpClient.postJson("/if/posconnect/tx008/postTseInfo", tseInfoJson);
		} catch (Exception e) {
			throw new TransactionDataException(e);
		}
	}

	@Override
	public void storeTransactions(List txList) throws TransactionDataException {
		try {
			// create request data
			String json = transactionDataMarshaler.marshal(txList);
			// send to server
			portalHttpClient.postJsonWithRetry("/if/posconnect/tx008/postTx", json);
		} catch (Exception e) {
			// Failures in marshalling or in sending both become TransactionDataException, so the
			// caller cannot tell from the type which step failed.
			throw new TransactionDataException(e);
		}
	}

	@Override
	public boolean isOnline() {
		// This implementation always reports itself as online, regardless of network state.
		return true;
	}

	@Override
	public void openPosLocally(PosLocalOpenData data) throws PosOpeningException {
		try {
			portalHttpClient.postJsonWithRetry("/if/posconnect/ops015/localOpen", buildLocalOpenRequest(data));
		} catch (CommunicationException e) {
			// Same reason mapping as closePos, but the opening exceptions also keep the
			// communication exception's message.
			if (e.getReason() == CommunicationException.Reason.FORBIDDEN) {
				throw new PosOpeningException(e.getMessage(), PosOpeningException.Reason.FORBIDDEN);
			}
			if (e.getReason() == CommunicationException.Reason.PRECONDITION_FAILED_412) {
				throw new PosOpeningException(e.getMessage(), PosOpeningException.Reason.PORTAL_STATE_MUST_BE_SWITCHED_TO_CLOSED);
			}
			if (e.getReason() == CommunicationException.Reason.CONFLICTING_STATE) {
				throw new PosOpeningException(e.getMessage(), PosOpeningException.Reason.ILLEGAL_PORTAL_STATE);
			}
			throw new PosOpeningException(e);
		} catch (Exception e) {
			throw new PosOpeningException(e);
		}
	}

	@Override
	public byte[] downloadDocument(String billUrl) throws PortalOperationException {
		try {
			// billUrl is encoded as one path segment. ISO-8859-1 maps each char U+0000 to U+00FF
			// to one byte of the same value. Only the encoding exception is wrapped, so other
			// failures from get leave unwrapped.
			return portalHttpClient.get("/if/posconnect/ebill001/invoice/" + URLEncoder.encode(billUrl, "utf-8")).getBytes("iso-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new PortalOperationException(e);
		}
	}

	@Override
	public void openPos() throws PosOpeningException {
		try {
			// Posts with no body. As with the other bodiless state calls, only CONFLICTING_STATE
			// gets its own reason.
			portalHttpClient.postJsonWithRetry("/if/posconnect/ops015/opened", null);
		} catch (CommunicationException e) {
			if (e.getReason() == CommunicationException.Reason.CONFLICTING_STATE) {
				throw new PosOpeningException(e.getMessage(), PosOpeningException.Reason.ILLEGAL_PORTAL_STATE);
			}
			throw new PosOpeningException(e);
		} catch (Exception e) {
			throw new PosOpeningException(e);
		}
	}

	@Override
	public ClosePosResponseData requestClosePos() throws PosClosingException {
		// Passing null makes closePos send "{}", a close request without closing balance or
		// denominations.
		return closePos(null);
	}

	@Override
	public PosPayInvoiceResponseData payInvoice(PosPayInvoiceRequestData data) throws PayOnlineException {
		try {
			String response = portalHttpClient.postJson("/if/posconnect/ebill001/generateInvoice", buildPayInvoiceRequest(data));
			// Building the parameterized Map type makes Gson create PosPayInvoiceResponseData
			// values instead of generic maps. The result is null if the reply has no
			// "generateInvoice" key.
			Type responseType = TypeToken.getParameterized(Map.class, String.class, PosPayInvoiceResponseData.class).getType();
			Map<String, PosPayInvoiceResponseData> map = gson.fromJson(response, responseType);
			return map.get("generateInvoice");
		} catch (Exception e) {
			throw new PayOnlineException(e);
		}
	}

	@Override
	public Customer updateCustomer(Customer customer) throws PortalOperationException {
		try {
			// The customer is sent unwrapped, and the portal's reply is parsed as the updated
			// Customer that is returned.
			final String json = gson.toJson(customer);
			final String response = portalHttpClient.postJson("/if/posconnect/ops015/postCustomer", json);
			return gson.fromJson(response, Customer.class);
		} catch (Exception e) {
			throw new PortalOperationException("customer writeback failed", e);
		}
	}

	@Override
	public void confirmClosing() throws PosClosingException {
		try {
			portalHttpClient.postJsonWithRetry("/if/posconnect/ops015/closing", null);
		} catch (CommunicationException e) {
			if (e.getReason() == CommunicationException.Reason.CONFLICTING_STATE) {
				throw new PosClosingException(PosClosingException.Reason.ILLEGAL_PORTAL_STATE);
			}
			throw new PosClosingException(e);
		} catch (Exception e) {
			throw new PosClosingException(e);
		}
	}

	@Override
	public PosOpeningData getOpeningData() throws PosOpeningException {
		try {
			// The opening data is fetched with a bodyless POST, not a GET, and is handed to the
			// opening unmarshaler.
			String opening = portalHttpClient.postJsonWithRetry("/if/posconnect/ops015/opening", null);
			return posOpeningUnmarshaler.unmarshal(opening);
		} catch (CommunicationException e) {
			// The 471 and 472 precondition reasons tell the caller which portal state must be set
			// first. FORBIDDEN is not mapped here and falls through to the generic wrap.
			if (e.getReason() == CommunicationException.Reason.PRECONDITION_FAILED_471) {
				throw new PosOpeningException(e.getMessage(), PosOpeningException.Reason.PORTAL_STATE_MUST_BE_SWITCHED_TO_CLOSED);
			}
			if (e.getReason() == CommunicationException.Reason.PRECONDITION_FAILED_472) {
				throw new PosOpeningException(e.getMessage(), PosOpeningException.Reason.PORTAL_STATE_MUST_BE_SWITCHED_TO_OPENING);
			}
			if (e.getReason() == CommunicationException.Reason.CONFLICTING_STATE) {
				throw new PosOpeningException(e.getMessage(), PosOpeningException.Reason.ILLEGAL_PORTAL_STATE);
			}
			throw new PosOpeningException(e);
		} catch (Exception e) {
			throw new PosOpeningException(e);
		}
	}

	@Override
	public DeviceConfiguration getDeviceConfiguration() throws DeviceConfigurationException {
		try {
			// The configuration is fetched with retry; any failure in the fetch, the parse or the
			// translation step below becomes DeviceConfigurationException.
			String response = portalHttpClient.getWithRetry("/if/posconnect/ops015/deviceConfig");
			DeviceConfiguration deviceConfiguration = deviceConfigurationUnmarshaler.parseDeviceConfiguration(response);
			Pos pos = deviceConfiguration.pos;
			if (pos != null) {
				PrinterConfiguration pc = pos.printerConfiguration;
				if (pc != null) {
					// When a POS and a printer configuration are present, the printed-bill
					// translations are replaced with the locally stored properties, overriding
					// whatever the portal sent.
					pc.getPrintedBillConfiguration().translations = deviceConfigurationDao.getProperties();
				}
			}
			return deviceConfiguration;
		} catch (Exception e) {
			throw new DeviceConfigurationException(e);
		}
	}
}
