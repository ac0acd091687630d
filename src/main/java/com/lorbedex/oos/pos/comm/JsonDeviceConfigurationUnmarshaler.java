/*
 * Turns JSON text with a top-level "deviceConfig" object into a DeviceConfiguration, choosing its
 * shape from the "role" value. The loyalty terminal, customer display and marketing screen roles
 * each build and return their configuration inside the role chain. POS and POS client roles fall
 * through to the long tail, which reads store, engine, printer, drawer and POS parameters, then
 * the optional customer display, special params and screenshow. Each private helper reads one
 * sub-structure, and the injected Gson is used only for table plans. JSON errors are logged and
 * rethrown as UnmarshalException.
 */
package com.lorbedex.oos.pos.comm;

import android.util.Base64;

import com.lorbedex.oos.comm.common.UnmarshalException;
import com.lorbedex.oos.common.types.Country;
import com.lorbedex.oos.pos.entity.SalesType;
import com.lorbedex.oos.pos.entity.ScreenShowSlide;
import com.lorbedex.oos.pos.entity.TablePlan;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.CustomerDisplay;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.DrawerConfiguration;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;
import com.lorbedex.oos.pos.entity.config.MarketingScreen;
import com.lorbedex.oos.pos.entity.config.PaymentMode;
import com.lorbedex.oos.pos.entity.config.Pos;
import com.lorbedex.oos.pos.entity.config.PosCardPaymentType;
import com.lorbedex.oos.pos.entity.config.PosEngineConfiguration;
import com.lorbedex.oos.pos.entity.config.PosMode;
import com.lorbedex.oos.pos.entity.config.PrintedBillConfiguration;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration;
import com.lorbedex.oos.pos.entity.config.ScreenShow;
import com.lorbedex.oos.pos.entity.config.Store;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.money.CurrencyUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class JsonDeviceConfigurationUnmarshaler
{
	private static Logger logger = LoggerFactory.getLogger(JsonDeviceConfigurationUnmarshaler.class);
    
    /**
     * Package-private so the inject adapter can assign it; until injection it is null, and
     * parseTablePlans would then hit its catch and return null.
     */
    @Inject
    Gson gson;
    
	/**
	 * True when the key is absent, JSON null, or only whitespace, so "  " counts as blank just
	 * like a missing key.
	 */
	private boolean isMissingOrBlank(JSONObject jo, String field) throws JSONException
	{
		return jo.isNull(field) || jo.getString(field).trim().length() == 0;
	}
	
	/**
	 * A null array (no "cashiers" key) yields an empty list. Each cashier needs "name" and
	 * "empNo", while "pin" becomes null when absent.
	 */
	private List<Cashier> parseCashiers(JSONArray jcashiers) throws JSONException
	{
		List<Cashier> cashiers = new ArrayList<>();
		
		for (int i = 0; jcashiers != null && i < jcashiers.length(); i++)
		{
			JSONObject jcashier = jcashiers.getJSONObject(i);
			
			List<Cashier.CashierPermission> permissions = new ArrayList<>();
			JSONArray jpermissions = jcashier.optJSONArray("permissions");
			// An unknown permission string is logged and dropped, so a cashier whose array holds
			// one bad entry keeps only the valid ones instead of failing the whole parse.
			for (int j = 0; jpermissions != null && j < jpermissions.length(); j++)
			{
				try {
					permissions.add(Cashier.CashierPermission.valueOf(jpermissions.getString(j)));
				} catch(IllegalArgumentException e) {
					logger.error("failed parsing cashier permission '" + jpermissions.getString(j) + "'");
				}
			}
			
			List<String> idcodes = new ArrayList<>();
			JSONArray jIdCodes = jcashier.optJSONArray("idcodes");
			for (int j = 0; jIdCodes != null && j < jIdCodes.length(); j++)
			{
				idcodes.add(jIdCodes.getString(j));
			}
			
			cashiers.add(new Cashier(
					jcashier.getString("name"),
					jcashier.getString("empNo"), 
					jcashier.isNull("pin") ? null : jcashier.getString("pin"), 
					idcodes, 
					permissions));
		}
		
		return cashiers;
	}
	
	/**
	 * Each slide requires "url", "duration" and "transitionType". A null array gives an empty
	 * list, and an unknown transition name throws IllegalArgumentException from valueOf.
	 */
	private List<ScreenShowSlide> parseScreenShowSlides(JSONArray jslides) throws JSONException
	{
		List<ScreenShowSlide> res = new ArrayList<>();
		
		for (int i = 0; jslides != null && i < jslides.length(); i++)
		{
			JSONObject jslide = jslides.getJSONObject(i);
			
			ScreenShowSlide ssslide = new ScreenShowSlide();
			// The URL is trimmed, so surrounding whitespace in the JSON never reaches the slide.
			ssslide.url = jslide.getString("url").trim();
			ssslide.duration = jslide.getInt("duration");
			ssslide.transitionType = ScreenShowSlide.TransitionType.valueOf(jslide.getString("transitionType"));
			
			res.add(ssslide);
		}
		
		return res;
	}
	
	/**
	 * Gives a display device's configuration the "screenshow" of its JSON, read as for a POS
	 * below; it stays null without a screenshow object or its slides array.
	 */
	private DeviceConfiguration withScreenShow(DeviceConfiguration deviceConfiguration, JSONObject jdeviceConfig) throws JSONException
	{
		JSONObject jscreenShow = jdeviceConfig.optJSONObject("screenshow");
		if (jscreenShow != null && jscreenShow.optJSONArray("slides") != null) {
			String posStr = jscreenShow.optString("position", null);
			// Absent "configTTL" and "slideTTL" default to 3600 and 300, while absent "position"
			// and "size" stay null.
			deviceConfiguration.screenShow = new ScreenShow(jscreenShow.optInt("configTTL", 3600), jscreenShow.optInt("slideTTL", 300),
					posStr != null ? ScreenShow.Position.valueOf(posStr) : null, jscreenShow.optString("size", null),
					parseScreenShowSlides(jscreenShow.optJSONArray("slides")));
		}
		return deviceConfiguration;
	}
	
	/**
	 * Shared by specialParams and posMasterClientAuths. A null object gives an immutable empty
	 * map.
	 */
	private Map<String,String> parseSpecialParams(JSONObject jobj)
	{
		try {
			if (jobj == null) {
				return Collections.emptyMap();
			}
			
			Map<String,String> res = new HashMap<>();
			
			for (Iterator<String> keyit = jobj.keys(); keyit.hasNext();) {
				String key = keyit.next();
				res.put(key, jobj.getString(key));
			}
			
			return res;
		} catch(Exception e) {
			logger.warn("failed parsing specialParams", e);
			return Collections.emptyMap();
		}
	}
	
	/**
	 * A null array (no "tablePlans" key) makes array.toString() throw; the catch logs it and
	 * returns null, so a POS without table plans gets null rather than an empty list.
	 */
	private List<TablePlan> parseTablePlans(JSONArray array)
	{
		try {
			TablePlan[] res = gson.fromJson(array.toString(), TablePlan[].class);
			// Arrays.asList wraps the Gson result as a fixed-size list.
			return res != null ? Arrays.asList(res) : null;
		} catch(Exception e) {
			logger.error("failed parsing table plans", e);
			return null;
		}
	}

	/**
	 * The array must be non-null. Each element is read with getString, so a missing "billTextTop"
	 * or "billTextBottom" fails the parse.
	 */
	private String[] parseStringArray(JSONArray array) throws JSONException
	{
		String[] res = new String[array.length()];
		for (int i = 0; i < array.length(); ++i)
		{
			res[i] = array.getString(i);
		}
		return res;
	}
	
	/**
	 * Runtime exceptions such as IllegalArgumentException from an unknown enum name, or
	 * NumberFormatException from BigDecimal, are not JSONExceptions and pass out of this method
	 * unwrapped.
	 */
	public DeviceConfiguration parseDeviceConfiguration(String buf)
	{
		try {
			JSONObject jroot = new JSONObject(buf);
			JSONObject jdeviceConfig = jroot.getJSONObject("deviceConfig");
			
			// parse role
			final DeviceConfiguration.Role role = DeviceConfiguration.Role.valueOf(jdeviceConfig.getString("role"));
            final boolean isPosRole = DeviceConfiguration.Role.POS.equals(role);
			
			// parse devicedescription
			String deviceDescription = jdeviceConfig.getString("deviceDescription");
			
			// This branch does nothing on purpose, so control leaves the if-chain and reaches the
			// full POS parsing below; every other role either returns or throws inside the chain.
			if (isPosRole || DeviceConfiguration.Role.POS_CLIENT.equals(role)) {
                // POS and POS client configurations are parsed below
			} else if (DeviceConfiguration.Role.LOYALTY_TERMINAL.equals(role)) {
				JSONObject jpos = jdeviceConfig.getJSONObject("pos");
				JSONObject jstorejson = jpos.getJSONObject("store");
				Store store = new Store(
						jstorejson.getLong("number"),
						jstorejson.getString("name"),
						jstorejson.getString("address"),
						jstorejson.getString("vatID"));
				JSONObject jposEngineConfig = jpos.getJSONObject("posEngineConfig");
				CurrencyUnit currencyUnit = CurrencyUnit.of(jposEngineConfig.getString("currencyUnit"));
				Country country = Country.valueOf(jposEngineConfig.getString("country"));
				int numberOfDecimalPlaces = jposEngineConfig.getInt("numberOfDecimalPlaces");
				BigDecimal maximumAmountForMoneyReceived = new BigDecimal(jposEngineConfig.getString("maximumAmountForMoneyReceived"));
				// A null or absent "posMode" gives SingleCashierCounter, and a null "paymentMode"
				// gives Detailed; valueOfSafe also falls back to Detailed for an unrecognised
				// value.
				PosMode posMode = jposEngineConfig.isNull("posMode") ? PosMode.SingleCashierCounter : PosMode.valueOf(jposEngineConfig.getString("posMode"));
				PaymentMode paymentMode = jposEngineConfig.isNull("paymentMode") ? PaymentMode.Detailed : PaymentMode.valueOfSafe(jposEngineConfig.getString("paymentMode"), PaymentMode.Detailed);

				// A loyalty terminal gets fixed engine values: one open bill, condensed bills,
				// IN_HOUSE sales, and no card or invoice payment, whatever the JSON holds for
				// those keys.
				PosEngineConfiguration posEngineConfiguration = new PosEngineConfiguration(
						1 /*maximumNumberOfOpenBills*/, 
						currencyUnit, 
						country, 
						numberOfDecimalPlaces, 
						true /*condenseBills*/, 
						maximumAmountForMoneyReceived, 
						posMode,
						paymentMode,
						SalesType.IN_HOUSE,
						PosCardPaymentType.None /*cardPaymentType*/,
						null /*cardPaymentConfig*/,
						null, /*cardPaymentProvider*/
						false /*invoicePaymentMode*/);
				// Only the number, send interval, breakover time, scanner name and store come from
				// the JSON; cashiers, printers, drawer, table plans and all TSE and client-master
				// fields stay null.
				Pos pos = new Pos(
						jpos.getLong("posNumber"), 
						null /*customerDisplayUri*/,
						0 /*mainMenuId*/,
						jpos.getInt("transactionSendIntervalInMinutes"), 
						jpos.isNull("breakoverTime") ? null : jpos.getInt("breakoverTime"), 
						false /*showAverageCheck*/,
						false /*allowConfigurationMenu*/,
						false /*mayOpenLocal*/,
						false /*mayCloseLocal*/,
						null /*cashiers*/,
						store, 
						posEngineConfiguration, 
						null /*printerConfiguration*/, 
						null /*drawerConfiguration*/,
						jpos.isNull("scannerDeviceName") ? null : jpos.getString("scannerDeviceName"),
						null /*tablePlans*/,
						null /*tseType*/,
						null /*tseParams*/,
						null /*posClientMasterPosNo*/,
						null /*posClientMasterUri*/,
						null /*posMasterClientAuths*/);
				JSONObject jspecialParams = jdeviceConfig.optJSONObject("specialParams");
				Map<String,String> specialParams = parseSpecialParams(jspecialParams);

				return new DeviceConfiguration(
						pos,
						0 /*pid*/,
						specialParams,
						null /*screenShow*/,
						deviceDescription,
						true /*loyalty*/);				
			} else if (DeviceConfiguration.Role.CUSTOMER_DISPLAY.equals(role) || isPosRole) {
				JSONObject jcustomerDisplay = jdeviceConfig.getJSONObject("customerDisplay");
				// Unlike the POS path further down, "headerText" and "footerText" are required
				// here. optString returns an empty string when "cardPaymentProviderId" is absent.
				CustomerDisplay customerDisplay = new CustomerDisplay(
						jcustomerDisplay.getString("posAuth"), 
						jcustomerDisplay.getString("headerText"), 
						jcustomerDisplay.getString("footerText"),
						jcustomerDisplay.optString("cardPaymentProviderId"));
				Map<String,String> specialParams = parseSpecialParams(jdeviceConfig.optJSONObject("specialParams"));

				return withScreenShow(new DeviceConfiguration(
						customerDisplay,
						0 /*pid*/,
						specialParams,
						null /*screenShow*/,
						deviceDescription), jdeviceConfig);
			} else if (DeviceConfiguration.Role.MARKETING_SCREEN.equals(role)) {
				// A marketing screen reads nothing but special params and the optional screenshow.
				MarketingScreen marketingScreen = new MarketingScreen();
				JSONObject jspecialParams = jdeviceConfig.optJSONObject("specialParams");
				Map<String,String> specialParams = parseSpecialParams(jspecialParams);

				return withScreenShow(new DeviceConfiguration(
						marketingScreen,
						0 /*pid*/,
						specialParams,
						null /*screenShow*/,
						deviceDescription), jdeviceConfig);
			} else {
				// Any role outside the listed ones ends parsing; the JSONException catch below
				// does not wrap this exception.
				throw new UnmarshalException("unsupported device role: " + role);
			}
			
			// pos
			JSONObject jpos = jdeviceConfig.getJSONObject("pos");

			// store
			JSONObject jstorejson = jpos.getJSONObject("store");
			Store store = new Store(
					jstorejson.getLong("number"),
					jstorejson.getString("name"),
					jstorejson.getString("address"),
					jstorejson.getString("vatID"));
			
			// posengineconfig
			JSONObject jposEngineConfig = jpos.getJSONObject("posEngineConfig");
			// Unlike the loyalty branch, the POS path reads open-bill count, bill condensing,
			// default sales type and card and invoice settings from the JSON.
			int maximumNumberOfOpenBills = jposEngineConfig.getInt("maximumNumberOfOpenBills");
			CurrencyUnit currencyUnit = CurrencyUnit.of(jposEngineConfig.getString("currencyUnit"));
			Country country = Country.valueOf(jposEngineConfig.getString("country"));
			int numberOfDecimalPlaces = jposEngineConfig.getInt("numberOfDecimalPlaces");
			boolean condenseBills = jposEngineConfig.getBoolean("condenseBills");
			BigDecimal maximumAmountForMoneyReceived = new BigDecimal(jposEngineConfig.getString("maximumAmountForMoneyReceived"));
			PosMode posMode = jposEngineConfig.isNull("posMode") ? PosMode.SingleCashierCounter : PosMode.valueOf(jposEngineConfig.getString("posMode"));
			PaymentMode paymentMode = jposEngineConfig.isNull("paymentMode") ? PaymentMode.Detailed : PaymentMode.valueOfSafe(jposEngineConfig.getString("paymentMode"), PaymentMode.Detailed);
			SalesType defaultSalesType = SalesType.valueOf(jposEngineConfig.getString("defaultSalesType"));
			// A null "cardPaymentType" means None. "cardPaymentConfig" becomes an empty string
			// when absent, but "cardPaymentProviderId" is required.
			PosCardPaymentType cardPaymentType = jposEngineConfig.isNull("cardPaymentType") ? PosCardPaymentType.None : PosCardPaymentType.valueOf(jposEngineConfig.getString("cardPaymentType"));
			String cardPaymentConfig = jposEngineConfig.optString("cardPaymentConfig");
			String cardPaymentProviderId = jposEngineConfig.getString("cardPaymentProviderId");
			boolean invoicePaymentMode = jposEngineConfig.getBoolean("invoicePaymentAvailable");
			PosEngineConfiguration posEngineConfiguration = new PosEngineConfiguration(
					maximumNumberOfOpenBills, 
					currencyUnit, 
					country, 
					numberOfDecimalPlaces, 
					condenseBills, 
					maximumAmountForMoneyReceived, 
					posMode,
					paymentMode,
					defaultSalesType,
					cardPaymentType,
					cardPaymentConfig,
					cardPaymentProviderId,
					invoicePaymentMode);
			
			// printconfig
			JSONObject jprintConfig = jpos.getJSONObject("printConfig");
			JSONArray jprinters = jprintConfig.getJSONArray("printers");
			List<PrinterConfiguration.Printer> printers = new ArrayList<>();
			// A printer is dropped, with a warning, when its protocol is unknown or its URI is
			// null. The protocol is checked first, so a printer with both problems logs only the
			// protocol warning.
			for (int i = 0; i < jprinters.length(); ++i)
			{
				JSONObject jprinter = jprinters.getJSONObject(i);
				// Timeout defaults to 10000 when "printerTimeout" is null or absent.
				int printerTimeout = jprinter.isNull("printerTimeout") ? 10000 : jprinter.getInt("printerTimeout");
				PrinterConfiguration.PrinterProtocol printerProtocol;
				try {
					// Hyphens become underscores before lookup, so a value such as "a-b" is
					// matched against the constant a_b.
					printerProtocol = PrinterConfiguration.PrinterProtocol.valueOf(jprinter.getString("printerProtocol").replace('-', '_'));
				} catch(Exception e) {
					logger.warn("unrecognized protocol '" + jprinter.getString("printerProtocol") + "'. skipping");
					continue;
				}
				PrinterConfiguration.KitchenPrintMode kitchenPrintMode;
				try {
					kitchenPrintMode = PrinterConfiguration.KitchenPrintMode.valueOf(jprinter.getString("kitchenPrintMode"));
				} catch(Exception e) {
					// An unknown or missing kitchen print mode does not drop the printer; it falls
					// back to SINGLE_ITEM.
					kitchenPrintMode = PrinterConfiguration.KitchenPrintMode.SINGLE_ITEM;
					logger.warn("unrecognized kitchenprintmode '" + jprinter.optString("kitchenPrintMode") + "'. defaulting");
				}
				
				if (jprinter.isNull("printerUri")) {
					logger.warn("printer #" + jprinter.optLong("printerId") + " with null uri ignored.");
					continue;
				}
				printers.add(new PrinterConfiguration.Printer(
						jprinter.getLong("printerId"),
						printerProtocol,
						new HostConfiguration(jprinter.getString("printerUri"), printerTimeout),
						jprinter.getInt("columns"),
						kitchenPrintMode));
			}
			// Both printer IDs are nullable and are not checked against the printers actually kept
			// above.
			Long billPrinterId = jprintConfig.isNull("billPrinterId") ? null : jprintConfig.getLong("billPrinterId");
			Long announcePrinterId = jprintConfig.isNull("announcePrinterId") ? null : jprintConfig.getLong("announcePrinterId");
			// "autoPrintReceipt" is required, while "ebill" defaults to false.
			boolean autoPrintReceipt = jprintConfig.getBoolean("autoPrintReceipt");
			boolean ebill = jprintConfig.optBoolean("ebill", false);
			String billHeader = jprintConfig.isNull("billHeader") ? null : jprintConfig.getString("billHeader");
			String billSubHeader = jprintConfig.isNull("billSubHeader") ? null : jprintConfig.getString("billSubHeader");
			String[] billTextTop = parseStringArray(jprintConfig.getJSONArray("billTextTop"));
			String[] billTextBottom = parseStringArray(jprintConfig.getJSONArray("billTextBottom"));
			// The logo is Base64 text, decoded with Android's Base64; malformed input throws
			// IllegalArgumentException rather than JSONException.
			byte[] logo = jprintConfig.isNull("logo") ? null : Base64.decode(jprintConfig.getString("logo"), Base64.DEFAULT);
			PrintedBillConfiguration printedBillConfiguration = new PrintedBillConfiguration(
					billHeader, 
					billSubHeader, 
					billTextTop, 
					billTextBottom, 
					logo);
			PrinterConfiguration printerConfiguration = new PrinterConfiguration(
					printers,
					billPrinterId,
					announcePrinterId,
					autoPrintReceipt,
					ebill,
					printedBillConfiguration);
			
			// drawerconfig
			JSONObject jdrawerConfig = jpos.getJSONObject("drawerConfig");
			DrawerConfiguration drawerConfiguration;
			// The drawer is configured only when "drawerUri" is non-blank; otherwise protocol and
			// selection are never read and the drawer stays null.
			if (!isMissingOrBlank(jdrawerConfig, "drawerUri")) {
				int drawerTimeout = jdrawerConfig.isNull("drawerTimeout") ? 10000 : jdrawerConfig.getInt("drawerTimeout");
				DrawerConfiguration.DrawerProtocol drawerProtocol = DrawerConfiguration.DrawerProtocol.valueOf(jdrawerConfig.getString("drawerProtocol").replace('-', '_'));
				HostConfiguration drawerHostConfiguration = new HostConfiguration(jdrawerConfig.getString("drawerUri"), drawerTimeout);
				// Selection, like protocol, has hyphens turned into underscores before the enum
				// lookup.
				DrawerConfiguration.DrawerSelection drawerSelection = DrawerConfiguration.DrawerSelection.valueOf(jdrawerConfig.getString("drawerSelection").replace('-', '_'));
				drawerConfiguration = new DrawerConfiguration(drawerProtocol, drawerHostConfiguration, drawerSelection);
			} else {
				drawerConfiguration = null;
			}
			
			// customerdisplay
			HostConfiguration customerDisplayUri;
			if (!isMissingOrBlank(jpos, "customerDisplayUri"))
			{
				// A customer display URI always gets a fixed 2000 timeout, since the JSON carries
				// none for it.
				customerDisplayUri = new HostConfiguration(jpos.getString("customerDisplayUri"), 2000);
			} else {
				customerDisplayUri = null;
			}
			
			// posparams
			long posNumber = jpos.getLong("posNumber");
			long mainMenuId = jpos.getLong("mainMenuId");
			int transactionSendIntervalInMinutes = jpos.getInt("transactionSendIntervalInMinutes");
			Integer breakoverTime = jpos.isNull("breakoverTime") ? null : jpos.getInt("breakoverTime");
			boolean showAverageCheck = jpos.optBoolean("showAverageCheck", false);
			// allowConfigurationMenu is taken from the JSON key "mayBookReturns", defaulting to
			// false.
			boolean allowConfigurationMenu = jpos.optBoolean("mayBookReturns", false);
			boolean mayOpenLocal = jpos.optBoolean("mayOpenLocal", false);
			boolean mayCloseLocal = jpos.optBoolean("mayCloseLocal", false);
			JSONArray jcashiers = jpos.optJSONArray("cashiers");
			List<Cashier> cashiers = parseCashiers(jcashiers);
			String deviceScannerName = jpos.isNull("scannerDeviceName") ? null : jpos.getString("scannerDeviceName");
			// Table plans come through Gson and are null when the key is absent or their parse
			// fails.
			List<TablePlan> tablePlans = parseTablePlans(jpos.optJSONArray("tablePlans"));
			Pos.TSE_Type tseType = jpos.isNull("tseType") ? null : Pos.TSE_Type.valueOf(jpos.getString("tseType"));
			String tseParams = jpos.isNull("tseParams") ? null : jpos.getString("tseParams");
			Long posClientMasterPosNo = jpos.isNull("posClientMasterPosNo") ? null : jpos.getLong("posClientMasterPosNo");
			String posClientMasterUri = jpos.isNull("posClientMasterUri") ? null : jpos.getString("posClientMasterUri");
			// Absent client authorisations give an empty map, not null, because parseSpecialParams
			// returns one.
			Map<String,String> posMasterClientAuths = parseSpecialParams(jpos.optJSONObject("posMasterClientAuths"));
			
			Pos pos = new Pos(
					posNumber, 
					customerDisplayUri, 
					mainMenuId, 
					transactionSendIntervalInMinutes, 
					breakoverTime,
					showAverageCheck,
					allowConfigurationMenu,
					mayOpenLocal,
					mayCloseLocal,
					cashiers,
					store, 
					posEngineConfiguration, 
					printerConfiguration, 
					drawerConfiguration,
					deviceScannerName,
					tablePlans,
					tseType,
					tseParams,
					posClientMasterPosNo,
					posClientMasterUri,
					posMasterClientAuths);
			
			// customerdisplay
			CustomerDisplay customerDisplay;
			// For POS roles the customer display block is optional, and its header and footer may
			// be null, unlike the customer display branch above.
			JSONObject jcustomerDisplay = jdeviceConfig.optJSONObject("customerDisplay");
			if (jcustomerDisplay != null)
			{
				customerDisplay = new CustomerDisplay(
						jcustomerDisplay.getString("posAuth"), 
						jcustomerDisplay.isNull("headerText") ? null : jcustomerDisplay.getString("headerText"), 
						jcustomerDisplay.isNull("footerText") ? null : jcustomerDisplay.getString("footerText"),
						jcustomerDisplay.optString("cardPaymentProviderId"));
			} else {
				customerDisplay = null;
			}

			// specialparams
			Map<String,String> specialParams = parseSpecialParams(jdeviceConfig.optJSONObject("specialParams"));
					
			// This constructor also takes the role, so POS and POS_CLIENT keep their own role;
			// screenShow is filled afterwards.
			DeviceConfiguration deviceConfiguration = new DeviceConfiguration(role, 
					pos, 
					customerDisplay, 
					0 /*pid*/, 
					specialParams /*specialParams*/,
					null /*screenshow*/,
                    deviceDescription);
			
			// The do/while(false) lets a break skip the screenshow when the object or its slides
			// array is missing, leaving screenShow null; it reads the same defaults as
			// withScreenShow.
			do { // screenshow
				JSONObject jscreenShow = jdeviceConfig.optJSONObject("screenshow");
				if (jscreenShow == null)
					break;
				JSONArray jslides = jscreenShow.optJSONArray("slides");
				if (jslides == null)
					break;
								
				String posStr = jscreenShow.optString("position", null);
				int configTTL = jscreenShow.optInt("configTTL", 3600);
				int slideTTL = jscreenShow.optInt("slideTTL", 300);
				ScreenShow.Position pos2 = posStr != null ? ScreenShow.Position.valueOf(posStr) : null;
				String size = jscreenShow.optString("size", null);
				
				List<ScreenShowSlide> slides = parseScreenShowSlides(jslides);
				deviceConfiguration.screenShow = new ScreenShow(configTTL, slideTTL, pos2, size, slides);
			} while (false);

			return deviceConfiguration;
			
		} catch (JSONException e) {
			// Only JSON structure errors are logged here, and the original JSONException travels
			// on as the cause.
			logger.error("Parsing JSON structure failed", e);
			throw new UnmarshalException("Parsing JSON structure failed", e);
		}
		
	}
}
