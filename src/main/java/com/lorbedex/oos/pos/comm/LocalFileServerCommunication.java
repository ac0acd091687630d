/*
 * Stands in for the portal by answering each call from prepared JSON files on the device. Calls
 * that send data first record the outgoing body under sent, then read and parse the matching
 * answer. Bodies are built by the static helpers of HttpServerCommunication, and answers are
 * parsed by the injected unmarshalers or Gson, so each answer file must hold what its parser
 * accepts. getDirectory is resolved again on every call, and customers are the one piece of state
 * held in files: updateCustomer rewrites queryCustomer.json, which fetchCustomers reads. Most
 * methods wrap any failure in the exception type the interface method declares.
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
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.entity.Customer;
import com.lorbedex.oos.pos.entity.EBill;
import com.lorbedex.oos.pos.entity.MasterData;
import com.lorbedex.oos.pos.entity.TseInformation;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves the portal operations from files on the device instead of HTTP (chosen by the DEV setting
 * key_pref_server_communication_local). The answers are read from the directory "localServer" in
 * the app's external files directory (its internal files directory when there is none), one file
 * per portal operation holding the JSON the portal would answer: deviceConfig.json,
 * masterData.json, opening.json, closed.json, pair.json, payOnline.json, chargeOnlineAccount.json,
 * generateInvoice.json, queryCustomer.json (a Customer array), queryOnlineAccount/{scanCode}.json,
 * querySingleItem/{scanCode}.json and invoice/{url-encoded name}. Whatever the POS sends is written
 * as a new file named after the operation into the subdirectory "sent"; e-bills go to
 * sent/ebill/{tenant}/{store}/{pos}/{yyyymmdd}/{shift}/{txId}/{key}.txt.
 */
public class LocalFileServerCommunication implements ServerCommunication {
	private static final Logger logger = LoggerFactory.getLogger(LocalFileServerCommunication.class);

	/**
	 * Charset name passed to String and URLEncoder; those overloads declare
	 * UnsupportedEncodingException, an IOException, which the surrounding catch blocks absorb.
	 */
	private static final String UTF_8 = "UTF-8";

	/**
	 * All collaborators are field-injected after the empty constructor runs, so no method may be
	 * called before injection has filled them.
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
	@Inject
	DeviceConfigurationDao deviceConfigurationDao;
	@Inject
	Gson gson;

	@Inject
	public LocalFileServerCommunication() {
	}

	/**
	 * The directory the answers are read from.
	 */
	File getDirectory() {
		// getExternalFilesDir returns null when shared storage is not available, which is why the
		// internal directory is the fallback.
		File base = PosApplication.getInstance().getExternalFilesDir(null);
		if (base == null) {
			base = PosApplication.getInstance().getFilesDir();
		}
		return new File(base, "localServer");
	}

	private File getSentDirectory() {
		return new File(getDirectory(), "sent");
	}

	/**
	 * Reads the whole file in 8 KB chunks until read returns -1; the stream is closed in finally,
	 * even when reading fails.
	 */
	private static byte[] readBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Creates missing parent directories first and replaces any existing file with the same name.
	 */
	private static void writeBytes(File file, byte[] content) throws IOException {
		File parent = file.getParentFile();
		// mkdirs can return false when another call created the directory in between, so
		// isDirectory is checked first to avoid a false failure.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("cannot create directory " + parent);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(content);
		} finally {
			out.close();
		}
	}

	/**
	 * Reads the answer file of an operation, e.g. "opening.json".
	 */
	private String readAnswer(String name) throws IOException {
		return new String(readBytes(new File(getDirectory(), name)), UTF_8);
	}

	/**
	 * Writes what the POS sends for an operation into a new file "sent/{operation}-{n}.json"; a call
	 * without a body writes an empty file, so each call leaves its own record.
	 */
	private File writeSent(String operation, String body) throws IOException {
		// The sent directory is created here rather than in writeBytes because createTempFile
		// needs it to exist before it picks a name.
		File sentDirectory = getSentDirectory();
		if (!sentDirectory.isDirectory() && !sentDirectory.mkdirs()) {
			throw new IOException("cannot create directory " + sentDirectory);
		}
		// createTempFile chooses a name not yet used in the directory, so repeated calls such as
		// two "opening" calls never overwrite each other's record.
		File file = File.createTempFile(operation + "-", ".json", sentDirectory);
		writeBytes(file, body != null ? body.getBytes(UTF_8) : new byte[0]);
		logger.info("local server: " + operation + " written to " + file);
		return file;
	}

	/**
	 * The path uses tenantId from the stored device configuration, so it can only be built after a
	 * configuration has been stored; sendEBill and exportEBill both derive the same file through
	 * this method.
	 */
	private File getEBillFile(EBill eBill) {
		return new File(getSentDirectory(), "ebill/"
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
				+ ".txt");
	}

	/**
	 * A missing file means no customers yet, so a first updateCustomer starts from an empty list.
	 */
	private List<Customer> readCustomers() throws IOException {
		File file = new File(getDirectory(), "queryCustomer.json");
		if (!file.exists()) {
			return new ArrayList<Customer>();
		}
		// Gson yields null for an empty file, hence the null check; the array is copied into an
		// ArrayList because the list from Arrays.asList has a fixed size and updateCustomer
		// appends to it.
		Customer[] customers = gson.fromJson(readAnswer("queryCustomer.json"), Customer[].class);
		return customers != null ? new ArrayList<Customer>(Arrays.asList(customers)) : new ArrayList<Customer>();
	}

	// ###################################################################
	// interface implementation
	// ###################################################################

	@Override
	public MasterData getMasterData(String scanCode) {
		try {
			// The scan code becomes part of the path as given, e.g. scanCode 4001 reads
			// querySingleItem/4001.json.
			String response = readAnswer("querySingleItem/" + scanCode + ".json");
			SingleItemOnlineQueryResponseData.Wrapper dataWrapper = gson.fromJson(response, SingleItemOnlineQueryResponseData.Wrapper.class);
			return masterDataUnmarshaler.toMasterData(dataWrapper.querySingleItemResponse.products, dataWrapper.querySingleItemResponse.plus);
		} catch (IOException e) {
			throw new CommunicationException("no local single item answer for " + scanCode, e, CommunicationException.Reason.SERVICE_NOT_AVAILABLE);
		}
	}

	/**
	 * Online while the directory of the answers exists.
	 */
	@Override
	public boolean isOnline() {
		return getDirectory().isDirectory();
	}

	/**
	 * Customers whose name or number contains the search text, ignoring case.
	 */
	@Override
	public Customer[] fetchCustomers(String customerSearchString) throws PortalOperationException {
		try {
			// Lowercasing the search once lets the name test ignore case. Numbers are compared as
			// text, so "12" matches customer number 3120. An empty search matches every customer
			// that has a name or a number.
			String search = customerSearchString.toLowerCase(Locale.ROOT);
			List<Customer> found = new ArrayList<Customer>();
			for (Customer customer : readCustomers()) {
				if ((customer.name != null && customer.name.toLowerCase(Locale.ROOT).contains(search))
						|| (customer.number != null && customer.number.toString().contains(search))) {
					found.add(customer);
				}
			}
			return found.toArray(new Customer[found.size()]);
		} catch (Exception e) {
			throw new PortalOperationException("customer query failed", e);
		}
	}

	/**
	 * Replaces the customer with the same id in queryCustomer.json, or adds it with the next free id.
	 */
	@Override
	public Customer updateCustomer(Customer customer) throws PortalOperationException {
		try {
			List<Customer> customers = readCustomers();
			// The next id is one above the highest stored id: stored ids 3 and 7 give a new
			// customer the id 8, and an empty file gives 1. Stored entries without an id are
			// ignored here.
			long highestId = 0;
			int index = -1;
			for (int i = 0; i < customers.size(); i++) {
				Customer stored = customers.get(i);
				if (stored.id != null) {
					highestId = Math.max(highestId, stored.id);
					if (stored.id.equals(customer.id)) {
						index = i;
					}
				}
			}
			if (index >= 0) {
				customers.set(index, customer);
			} else {
				// A customer whose id is set but not found is appended with that id unchanged.
				if (customer.id == null) {
					customer.id = highestId + 1;
				}
				customers.add(customer);
			}
			// The whole list is written back, so the next fetchCustomers sees the change.
			writeBytes(new File(getDirectory(), "queryCustomer.json"), gson.toJson(customers).getBytes(UTF_8));
			return customer;
		} catch (Exception e) {
			throw new PortalOperationException("customer writeback failed", e);
		}
	}

	@Override
	public byte[] downloadDocument(String url) throws PortalOperationException {
		try {
			// The URL is encoded into a single file name, so "a/b c" is looked up as
			// invoice/a%2Fb+c and never as a subdirectory.
			return readBytes(new File(getDirectory(), "invoice/" + URLEncoder.encode(url, UTF_8)));
		} catch (IOException e) {
			throw new PortalOperationException(e);
		}
	}

	@Override
	public void sendEBill(EBill eBill) throws TransactionDataException {
		try {
			// Writes the content as the file's text; writeBytes creates the nested
			// tenant/store/pos/date/shift/tx directories.
			writeBytes(getEBillFile(eBill), eBill.content.getBytes(UTF_8));
		} catch (Exception e) {
			throw new TransactionDataException("sending of eBill failed", e);
		}
	}

	/**
	 * The address of the file that sendEBill writes.
	 */
	@Override
	public String exportEBill(EBill eBill) {
		// Unlike sendEBill, this builds the address without wrapping errors and does not check
		// that the file exists.
		return getEBillFile(eBill).toURI().toString();
	}

	@Override
	public MasterData loadMasterData(ProgressListener progressListener) throws MasterDataException {
		try {
			// The listener is optional, so the progress note is sent only when one is given.
			if (progressListener != null) {
				progressListener.onProgress("loading from local file");
			}
			// The stream is handed to the unmarshaler and closed in finally whether or not
			// unmarshalling succeeds.
			InputStream in = new FileInputStream(new File(getDirectory(), "masterData.json"));
			try {
				return masterDataUnmarshaler.unmarshal(in, progressListener);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new MasterDataException(e);
		}
	}

	@Override
	public DeviceConfiguration getDeviceConfiguration() throws DeviceConfigurationException {
		try {
			DeviceConfiguration deviceConfiguration = deviceConfigurationUnmarshaler.parseDeviceConfiguration(readAnswer("deviceConfig.json"));
			Pos pos = deviceConfiguration.pos;
			if (pos != null) {
				PrinterConfiguration pc = pos.printerConfiguration;
				if (pc != null) {
					// As with the portal, printed bill translations come from the locally stored properties.
					pc.getPrintedBillConfiguration().translations = deviceConfigurationDao.getProperties();
				}
			}
			return deviceConfiguration;
		} catch (Exception e) {
			throw new DeviceConfigurationException(e);
		}
	}

	@Override
	public String pairDevice(String pairingKey, PosDeviceSpec posDeviceSpec) throws PairingException {
		// A null key is rejected before anything is written to sent.
		if (pairingKey == null) {
			throw new PairingException(PairingException.Reason.MISSING_PAIRING_KEY);
		}
		try {
			// The request is recorded before pair.json is read, so a record of the attempt exists
			// even when the answer file is missing.
			writeSent("pair", HttpServerCommunication.buildPairingRequest(pairingKey, posDeviceSpec));
			return HttpServerCommunication.parsePairingAuthKey(readAnswer("pair.json"));
		} catch (Exception e) {
			throw new PairingException(e);
		}
	}

	@Override
	public PosOpeningData getOpeningData() throws PosOpeningException {
		try {
			// Only the fact of the call is recorded; writeSent writes an empty body for null.
			writeSent("opening", null);
			return posOpeningUnmarshaler.unmarshal(readAnswer("opening.json"));
		} catch (Exception e) {
			throw new PosOpeningException(e);
		}
	}

	@Override
	public void openPos() throws PosOpeningException {
		try {
			writeSent("opened", null);
		} catch (Exception e) {
			throw new PosOpeningException(e);
		}
	}

	@Override
	public void openPosLocally(PosLocalOpenData posLocalOpenData) throws PosOpeningException {
		try {
			writeSent("localOpen", HttpServerCommunication.buildLocalOpenRequest(posLocalOpenData));
		} catch (Exception e) {
			throw new PosOpeningException(e);
		}
	}

	@Override
	public void confirmClosing() throws PosClosingException {
		try {
			writeSent("closing", null);
		} catch (Exception e) {
			throw new PosClosingException(e);
		}
	}

	@Override
	public ClosePosResponseData closePos(ClosePosData closePosData) throws PosClosingException {
		try {
			writeSent("closed", HttpServerCommunication.buildClosePosRequest(closePosData));
			// The answer is parsed by the same helper as a portal answer, so closed.json must use
			// the portal's format.
			return HttpServerCommunication.parseClosePosResponse(readAnswer("closed.json"));
		} catch (Exception e) {
			throw new PosClosingException(e);
		}
	}

	@Override
	public ClosePosResponseData requestClosePos() throws PosClosingException {
		// Uses the same closed.json answer as closePos, with no closing data passed to the request
		// builder.
		return closePos(null);
	}

	@Override
	public void finishClosing() throws PosClosingException {
		try {
			writeSent("closePreparing", null);
		} catch (Exception e) {
			throw new PosClosingException(e);
		}
	}

	/**
	 * Copies the file to sent/postTseArchive and checks the CRC32 of the copy against the given
	 * checksum, as the portal does; the id is the number of archives stored there.
	 */
	@Override
	public Long uploadFile(String fileName, String mime, File file, long checksum) throws TransactionDataException {
		try {
			File archiveDirectory = new File(getSentDirectory(), "postTseArchive");
			// The copy is named "{fileName}-{original name}"; a repeated upload with the same
			// names overwrites it instead of adding a file.
			File copy = new File(archiveDirectory, fileName + "-" + file.getName());
			// The checksum is taken over the copy as read back from storage, so it checks what was
			// actually stored.
			writeBytes(copy, readBytes(file));
			CRC32 crc32 = new CRC32();
			crc32.update(readBytes(copy));
			// On a mismatch the copy has already been written and stays in the directory; the
			// caller receives TransactionDataException.
			if (crc32.getValue() != checksum) {
				throw new RuntimeException("checksum mismatch with local copy");
			}
			// The id counts the files stored there, e.g. the second distinct archive gives 2. The
			// directory exists at this point because writeBytes has just created it.
			String[] archives = archiveDirectory.list();
			return (long) archives.length;
		} catch (Exception e) {
			throw new TransactionDataException("sendTseArchive failed", e);
		}
	}

	@Override
	public void storeTransactions(List transactions) throws TransactionDataException {
		try {
			// The marshaled body is exactly what the HTTP path would post, so the sent file can be
			// compared with a real upload.
			writeSent("postTx", transactionDataMarshaler.marshal(transactions));
		} catch (Exception e) {
			throw new TransactionDataException(e);
		}
	}

	@Override
	public void storeTseInformation(TseInformation tseInformation) throws TransactionDataException {
		try {
			// The wrapper gives the recorded JSON the form {"tseInfo": {...}}.
			final Map<String, TseInformation> tseInfoWrapper = new HashMap<String, TseInformation>();
			tseInfoWrapper.put("tseInfo", tseInformation);
			writeSent("postTseInfo", gson.toJson(tseInfoWrapper));
		} catch (Exception e) {
			throw new TransactionDataException(e);
		}
	}

	@Override
	public PosPayOnlineResponseData payOnline(PosPayOnlineRequestData payOnlineRequest) throws PayOnlineException {
		try {
			writeSent("payOnline", HttpServerCommunication.buildPayOnlineRequest(payOnlineRequest));
			return payOnlineResponseUnmarshaler.unmarshal(readAnswer("payOnline.json"));
		} catch (Exception e) {
			throw new PayOnlineException(e);
		}
	}

	@Override
	public ChargeOnlineAccountResponseData chargeOnlineAccount(ChargeOnlineAccountRequestData chargeOnlineAccountRequestData) throws PayOnlineException {
		try {
			writeSent("chargeOnlineAccount", HttpServerCommunication.buildChargeOnlineAccountRequest(chargeOnlineAccountRequestData));
			return chargeOnlineAccountResponseUnmarshaler.unmarshal(readAnswer("chargeOnlineAccount.json"));
		} catch (Exception e) {
			throw new PayOnlineException(e);
		}
	}

	@Override
	public QueryOnlineAccountResponseData queryOnlineAccount(String onlineAccountId) throws PayOnlineException {
		try {
			// The account id is used unencoded in the path, e.g. queryOnlineAccount/ABC.json.
			return queryOnlineAccountResponseUnmarshaler.unmarshal(readAnswer("queryOnlineAccount/" + onlineAccountId + ".json"));
		} catch (Exception e) {
			throw new PayOnlineException(e);
		}
	}

	@Override
	public PosPayInvoiceResponseData payInvoice(PosPayInvoiceRequestData posPayInvoiceRequest) throws PayOnlineException {
		try {
			// The request is recorded as {"invoiceRequest": {...}}.
			Map<String, PosPayInvoiceRequestData> request = new HashMap<String, PosPayInvoiceRequestData>();
			request.put("invoiceRequest", posPayInvoiceRequest);
			writeSent("generateInvoice", gson.toJson(request));
			// The answer must be an object whose key "generateInvoice" holds the response; if that
			// key is absent, the method returns null.
			Type responseType = TypeToken.getParameterized(Map.class, String.class, PosPayInvoiceResponseData.class).getType();
			Map<String, PosPayInvoiceResponseData> map = gson.fromJson(readAnswer("generateInvoice.json"), responseType);
			return map.get("generateInvoice");
		} catch (Exception e) {
			throw new PayOnlineException(e);
		}
	}
}
