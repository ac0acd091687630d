/*
 * Stores a device's setup in a private SharedPreferences file named "settings" as flat dotted
 * keys, and rebuilds a DeviceConfiguration object graph from those keys. saveConfiguration writes
 * each section of the configuration, replaces the screen-show slides held by ScreenShowSlideDao,
 * commits, and drops the in-memory copy. getConfiguration then lazily rebuilds that copy through
 * loadDeviceConfiguration, which dispatches on the stored role and returns null until credentials
 * and a role exist. Nested lists and maps (cashiers, table plans, string maps) are kept as JSON
 * strings through paired parse and serialize helpers, so each key format must stay in step in both
 * directions. The two methods that touch the cached copy are synchronized on the provider
 * instance; the class also hands out localized label maps and fresh date and number formats.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.Base64;

import com.lorbedex.oos.common.types.Country;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.payment.PrinterHelper;
import com.lorbedex.oos.pos.entity.SalesType;
import com.lorbedex.oos.pos.entity.ScreenShowSlide;
import com.lorbedex.oos.pos.entity.TablePlan;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.Cashier.CashierPermission;
import com.lorbedex.oos.pos.entity.config.CustomerDisplay;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.DrawerConfiguration;
import com.lorbedex.oos.pos.entity.config.DrawerConfiguration.DrawerProtocol;
import com.lorbedex.oos.pos.entity.config.DrawerConfiguration.DrawerSelection;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;
import com.lorbedex.oos.pos.entity.config.MarketingScreen;
import com.lorbedex.oos.pos.entity.config.PaymentMode;
import com.lorbedex.oos.pos.entity.config.Pos;
import com.lorbedex.oos.pos.entity.config.PosCardPaymentType;
import com.lorbedex.oos.pos.entity.config.PosEngineConfiguration;
import com.lorbedex.oos.pos.entity.config.PosMode;
import com.lorbedex.oos.pos.entity.config.PrintedBillConfiguration;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration.KitchenPrintMode;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration.Printer;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration.PrinterProtocol;
import com.lorbedex.oos.pos.entity.config.ScreenShow;
import com.lorbedex.oos.pos.entity.config.ScreenShow.Position;
import com.lorbedex.oos.pos.entity.config.Store;
import com.lorbedex.oos.pos.persist.common.CredentialsDao;
import com.lorbedex.oos.pos.persist.common.DeviceConfigurationDao;
import com.lorbedex.oos.pos.persist.common.ScreenShowCache;
import com.lorbedex.oos.pos.persist.common.ScreenShowSlideDao;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.acra.ACRA;
import org.joda.money.CurrencyUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the DAO contract over SharedPreferences. Key names and their -1 and null conventions
 * are defined only by the load and save code below, so the two sides must be changed together.
 */
public class DeviceConfigurationProvider implements DeviceConfigurationDao {
	private static final Logger logger = LoggerFactory.getLogger(DeviceConfigurationProvider.class);
	/**
	 * Used for the preferences file, string resources and the package lookup; getProperties and
	 * the ANDROID_ID lookup go through PosApplication instead.
	 */
	private final Context context;
	/**
	 * Source of the tenant id: the stored username must be a decimal number string.
	 */
	private final CredentialsDao credentialsDao;
	/**
	 * Screen-show slides are persisted here rather than in the preferences; load reads them back
	 * and save replaces them.
	 */
	private final ScreenShowSlideDao screenShowSlideDao;
	/**
	 * Only asked to clear cached content for slides that drop out of a newly saved screen show.
	 */
	private final ScreenShowCache screenShowCache;
	/**
	 * Used only to convert the table plan array to and from JSON.
	 */
	private final Gson gson;

	/**
	 * Only stores its collaborators; no preferences are read until getConfiguration is first
	 * called.
	 */
	public DeviceConfigurationProvider(Context context, CredentialsDao credentialsDao, ScreenShowSlideDao screenShowSlideDao, ScreenShowCache screenShowCache, Gson gson) {
		this.context = context;
		this.credentialsDao = credentialsDao;
		this.screenShowSlideDao = screenShowSlideDao;
		this.screenShowCache = screenShowCache;
		this.gson = gson;
	}
	
	/**
	 * Inverse of the split("\\n") used when loading printed bill text: {"A","B"} becomes "A\nB"
	 * and splits back into two lines. An empty array yields "", which loads back as a single empty
	 * line, and trailing empty lines are lost because split drops trailing empty strings.
	 */
	private String joinLines(String[] lines) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			if (i > 0)
				sb.append("\n");
			sb.append(lines[i]);
		}
		return sb.toString();
	}
	

	/**
	 * Turns the JSON array stored under pos.cashiers into Cashier objects, the reverse of
	 * serializeCashiers. Each element needs the string fields name and empNo; a missing one raises
	 * JSONException, which is rethrown as IllegalStateException and aborts the whole configuration
	 * load.
	 */
	private List parseCashiers(String script) {
		try {
			JSONArray jCashiers = new JSONArray(script);
			List cashiers = new ArrayList();
			for (int i = 0; i < jCashiers.length(); i++) {
				JSONObject jCashier = jCashiers.getJSONObject(i);
				List<CashierPermission> permissions = new ArrayList();
				// A cashier without a permissions key gets AllPermissions, while a present but
				// empty array leaves the list empty, so the two cases are not equivalent.
				if (!jCashier.has("permissions")) {
					permissions.add(Cashier.CashierPermission.AllPermissions);
				} else {
					JSONArray jPermissions = jCashier.optJSONArray("permissions");
					for (int j = 0; jPermissions != null && j < jPermissions.length(); j++) {
						// Unknown permission names are logged and skipped one at a time, so
						// ["AllPermissions","Foo"] yields only AllPermissions instead of rejecting
						// the cashier.
						try {
							String s = jPermissions.getString(j);
							permissions.add(CashierPermission.valueOf(s));
						} catch (Exception e) {
							logger.error("failed parsing CashierPermission '"+jPermissions.getString(j)+"': "+e);
						}
					}
				}
				List<String> idCodes = new ArrayList();
				// idcodes is optional; a missing key gives an empty list.
				JSONArray jIdCodes = jCashier.optJSONArray("idcodes");
				for (int j = 0; jIdCodes != null && j < jIdCodes.length(); j++) {
					String idCode = jIdCodes.getString(j);
					idCodes.add(idCode);
				}
				// pin is optional and becomes null when the key is absent.
				Cashier cashier = new Cashier(jCashier.getString("name"), jCashier.getString("empNo"), jCashier.optString("pin", null), idCodes, permissions);
				
				cashiers.add(cashier);
			}
			return cashiers;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
	
    /**
     * Rebuilds the configuration from the preferences; called only from getConfiguration, which
     * caches the result. Returns null when no username or no role is stored, and throws for
     * malformed required values, because most enum and number conversions below are unguarded.
     */
    private DeviceConfiguration loadDeviceConfiguration() {
        long t0 = System.currentTimeMillis();
        logger.info("loadDeviceConfigurationInternal()");
        SharedPreferences preferences = getPreferences();
        // ANDROID_ID is read for every role and passed into the DeviceConfiguration as the device
        // identity.
        String androidId = Settings.Secure.getString(PosApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String username = credentialsDao.getUsername();
        // No credentials means the device is not set up yet; returning null makes getConfiguration
        // try again on its next call instead of caching a result.
        if (username == null)
            return null;
        
        // Long.valueOf throws NumberFormatException for a non-numeric username, so the tenant id
        // must be stored as digits; "42" gives tenant 42.
        long tenantId = Long.valueOf(username);
        String role = preferences.getString("role", null);
        // A missing or blank role also counts as not set up.
        if (!StringHelper.hasText(role))
            return null;
        
        // valueOf throws IllegalArgumentException for a stored name that is not a Role constant.
        final DeviceConfiguration.Role zrole = DeviceConfiguration.Role.valueOf(role);
        
        DeviceConfiguration res;
        // These three roles all need the full point-of-sale setup built below; only the loyalty
        // terminal later gets fixed cashier and permission values.
        if (DeviceConfiguration.Role.POS.equals(zrole) || DeviceConfiguration.Role.LOYALTY_TERMINAL.equals(zrole) || DeviceConfiguration.Role.POS_CLIENT.equals(zrole)) {
            // -1 is the sentinel for an unset store number, the same value isEnabled tests.
            Store store = new Store(preferences.getLong("store.number", -1), preferences.getString("store.name", null),
                    preferences.getString("store.address", null), preferences.getString("store.vatId", null));
            PosEngineConfiguration engineConfiguration = new PosEngineConfiguration();
            engineConfiguration.maximumNumberOfOpenBills = preferences.getInt(
                    "posEngine.maximumNumberOfOpenBills", -1);
            // currencyUnit, country, maximumAmountForMoneyReceived and defaultSalesType are read
            // with null defaults and passed to conversions that cannot take null. A POS-type role
            // therefore loads only after saveConfiguration has written a Pos.
            engineConfiguration.currencyUnit = CurrencyUnit.of(preferences.getString(
                    "posEngine.currencyUnit", null));
            engineConfiguration.country = Country.valueOf(preferences.getString("posEngine.country", null));
            engineConfiguration.numberOfDecimalPlaces = preferences.getInt(
                    "posEngine.numberOfDecimalPlaces", -1);
            // condenseBills defaults to true when unset, unlike the other engine booleans here,
            // which default to false.
            engineConfiguration.condenseBills = preferences.getBoolean("posEngine.condenseBills", true);
            engineConfiguration.maximumAmountForMoneyReceived = new BigDecimal(preferences.getString(
                    "posEngine.maximumAmountForMoneyReceived", null));
            // Enum settings with a named default fall back to that constant when the key is
            // absent; a stored name that matches no constant still throws.
            engineConfiguration.posMode = PosMode.valueOf(preferences.getString("posEngine.posMode",
                    PosMode.SingleCashierCounter.name()));
            engineConfiguration.paymentMode = PaymentMode.valueOf(preferences.getString("posEngine.paymentMode",
                    PaymentMode.Detailed.name()));
            engineConfiguration.defaultSalesType = SalesType.valueOf(preferences.getString(
                    "posEngine.defaultSalesType", null));
            engineConfiguration.cardPaymentType = PosCardPaymentType.valueOf(preferences.getString(
                    "posEngine.cardPaymentType", PosCardPaymentType.None.name()));
            engineConfiguration.cardPaymentConfig = preferences.getString("posEngine.cardPaymentConfig", null);
            engineConfiguration.cardPaymentProviderId = preferences.getString("posEngine.cardPaymentProviderId",
                    null);
            engineConfiguration.invoicePaymentAvailable = preferences.getBoolean(
                    "posEngine.invoicePaymentAvailable", false);

            PrintedBillConfiguration printedBillConfiguration;
            {
                // The logo is kept as Base64 text because SharedPreferences has no byte array
                // type; flag 0 is Base64.DEFAULT, matching encodeToString in saveConfiguration.
                String logoBase64 = preferences.getString("printer.printedbill.logo", null);
                // Top and bottom text are stored as one newline-joined string (see joinLines) and
                // split back into lines here; getProperties supplies the localized labels for the
                // printed bill.
                printedBillConfiguration = new PrintedBillConfiguration(preferences.getString(
                        "printer.printedbill.header", null), preferences.getString(
                        "printer.printedbill.subHeader", null), preferences.getString(
                        "printer.printedbill.textTop", "").split("\\n"), preferences.getString(
                        "printer.printedbill.textBottom", "").split("\\n"),
                        (logoBase64 != null) ? Base64.decode(logoBase64, 0) : null, getProperties());
            }
            // Collects printer ids from keys of the form printers.<id>.<field>. For
            // printers.3.host.port, the part after the first dot is 3.host.port, and the part up
            // to its next dot is 3. The set removes duplicates, since each printer has several
            // keys.
            Set<Long> printerIds = new HashSet();
            for (String k : preferences.getAll().keySet()) {
                if (k.startsWith("printers.")) {
                    k = k.substring(k.indexOf('.') + 1);
                    // Long.parseLong throws if a printers. key has a non-numeric id or lacks a
                    // second dot, which aborts the load.
                    printerIds.add(Long.parseLong(k.substring(0, k.indexOf('.'))));
                }
            }
            List<Printer> printers = new ArrayList();
            // Printers are built in HashSet iteration order, so the resulting list is not sorted
            // by id.
            for (long printerId : printerIds) {
                String sZProtocol = null;
                String zPHostname = null;
                int zPPort = -1;
                int zPMaxTimeoutInMillis = -1;
                String sKitchenPrintMode = null;
                PrinterProtocol printerProtocol = null;
                int columns = -1;
                // Each printer's fields are found by scanning every stored key for an exact name
                // match; fields without a key keep the -1 or null values set above.
                for (String k : preferences.getAll().keySet()) {
                    if (k.equals("printers." + printerId + ".protocol")) {
                        String pp = preferences.getString(k, null);
                        // A missing protocol or the literal NONE leaves printerProtocol null, and
                        // such a printer is dropped below even if its host keys exist.
                        if (pp != null && !"NONE".equals(pp))
                            printerProtocol = PrinterProtocol.valueOf(pp);
                    } else if (k.equals("printers." + printerId + ".columns"))
                        columns = preferences.getInt(k, 42);
                    else if (k.equals("printers." + printerId + ".host.protocol")) {
                        sZProtocol = preferences.getString(k, null);
                    } else if (k.equals("printers." + printerId + ".host.hostname"))
                        zPHostname = preferences.getString(k, null);
                    else if (k.equals("printers." + printerId + ".host.port"))
                        zPPort = preferences.getInt(k, -1);
                    else if (k.equals("printers." + printerId + ".host.maxTimeoutInMillis"))
                        zPMaxTimeoutInMillis = preferences.getInt(k, -1);
                    else if (k.equals("printers." + printerId + ".kitchenPrintMode"))
                        sKitchenPrintMode = preferences.getString(k, null);
                }
                // Only printers with a real protocol end up in the configuration.
                if (printerProtocol != null) {
                    HostConfiguration hostConfiguration = new HostConfiguration(sZProtocol, zPHostname, zPPort,
                            zPMaxTimeoutInMillis);
                    Printer p = new Printer(printerId, printerProtocol, hostConfiguration, columns,
                            sKitchenPrintMode != null ? KitchenPrintMode.valueOf(sKitchenPrintMode) : null);
                    printers.add(p);
                }
            }
            // -1 marks no bill or announce printer and is mapped to null when the
            // PrinterConfiguration is built.
            Long billPrinterId = preferences.getLong("printer.billPrinterId", -1);
            Long announcePrinterId = preferences.getLong("printer.announcePrinterId", -1);
            boolean autoPrintReceipt = preferences.getBoolean("printer.autoPrintReceipt", false);
            boolean eBill = preferences.getBoolean("printer.ebill", false);
            PrinterConfiguration printerConfiguration = new PrinterConfiguration(printers,
                    billPrinterId == -1 ? null : billPrinterId, announcePrinterId == -1 ? null : announcePrinterId,
                    autoPrintReceipt, eBill, printedBillConfiguration);

            // A drawer exists exactly when drawer.host.hostname is stored. When the drawer is
            // dropped, saveConfiguration removes only that key, which is enough to make this
            // branch yield null.
            String drawerHostname = preferences.getString("drawer.host.hostname", null);
            int drawerPort = preferences.getInt("drawer.host.port", -1);
            DrawerConfiguration drawerConfiguration;
            if (drawerHostname != null) {
                HostConfiguration drawerHostConfiguration = new HostConfiguration(preferences.getString(
                        "drawer.host.protocol", null), drawerHostname, drawerPort, preferences.getInt(
                        "drawer.host.maxTimeoutInMillis", -1));
                // Once a hostname is present, drawer.protocol and drawer.selection must also hold
                // valid constant names, because valueOf rejects null.
                drawerConfiguration = new DrawerConfiguration(DrawerProtocol.valueOf(preferences.getString(
                        "drawer.protocol", null)), drawerHostConfiguration, DrawerSelection.valueOf(preferences
                        .getString("drawer.selection", null)));
            } else
                drawerConfiguration = null;

            // The customer display connection is stored as one URI string (written with toUri) and
            // rebuilt together with its timeout, which defaults to 0 here.
            String custDisplayUri = preferences.getString("pos.custDisplay.uri", null);
            HostConfiguration custDisplayConfiguration = null;
            if (custDisplayUri != null)
                custDisplayConfiguration = new HostConfiguration(custDisplayUri, preferences.getInt(
                        "pos.custDisplay.maxTimeoutInMillis", 0));

            // -1 means no breakover time and becomes null in the Pos.
            Integer breakoverTimeInMinutesAfterMidnight = preferences.getInt(
                    "pos.breakoverTimeInMinutesAfterMidnight", -1);
            // TSE type and parameters are optional; a null type is kept null instead of being
            // passed to valueOf.
            String sZTSE_Type = preferences.getString("pos.tseType", null);
            String tseParams = preferences.getString("pos.tseParams", null);

            // The loyalty terminal ignores stored cashiers, table plans and master settings. It
            // gets a single cashier named Standard with number 1 and fixed flag values.
            if (DeviceConfiguration.Role.LOYALTY_TERMINAL.equals(zrole)) {
	            List cashiers = new ArrayList();
	            cashiers.add(new Cashier("Standard", "1", null));
                Pos pos = new Pos(preferences.getLong("pos.number", -1), custDisplayConfiguration,
                        preferences.getLong("pos.mainMenu.id", -1),
                        preferences.getInt("pos.transactionSendIntervalInMinutes", 10),
                        breakoverTimeInMinutesAfterMidnight == -1 ? null : breakoverTimeInMinutesAfterMidnight,
                        false,

                        false, true, true, cashiers, 
                        store, engineConfiguration, printerConfiguration, drawerConfiguration,
                        preferences.getString("scanner.deviceName", null), null,
                        sZTSE_Type == null ? null : Pos.TSE_Type.valueOf(sZTSE_Type), tseParams, null, null, null);
                // Uses a separate DeviceConfiguration constructor that takes no role and no
                // customer display.
                res = new DeviceConfiguration(pos, tenantId, parseStringMap(preferences.getString("specialParams", null)), androidId,
                    preferences.getString("deviceDescription", null), true);
            } else {
                // Full POS and POS client setup, including stored cashiers (defaulting to an empty
                // JSON array), table plans and the client-master link. The master POS number is
                // passed as null only when its key is absent.
                Pos pos = new Pos(preferences.getLong("pos.number", -1), custDisplayConfiguration,
                        preferences.getLong("pos.mainMenu.id", -1),
                        preferences.getInt("pos.transactionSendIntervalInMinutes", 10),
                        breakoverTimeInMinutesAfterMidnight == -1 ? null : breakoverTimeInMinutesAfterMidnight,
                        preferences.getBoolean("pos.showAverageCheck", false),

                        preferences.getBoolean("pos.mayBookReturns", false),
                        preferences.getBoolean("pos.mayOpenLocal", false),
                        preferences.getBoolean("pos.mayCloseLocal", false),
                        parseCashiers(preferences.getString("pos.cashiers", "[]")), 
                        store, engineConfiguration, printerConfiguration, drawerConfiguration,
                        preferences.getString("scanner.deviceName", null), parseTablePlans(preferences.getString(
                                "pos.tablePlans", null)), sZTSE_Type == null ? null : Pos.TSE_Type.valueOf(sZTSE_Type),
                                		tseParams, preferences.contains("posClientMasterPosNo") ? preferences.getLong("posClientMasterPosNo", -1) : null, preferences.getString("posClientMasterUri", null),
                                		parseStringMap(preferences.getString("posMasterClientAuths", null)));
                // POS roles also carry customer display settings, read from the same custDisplay
                // keys as the customer display role.
                CustomerDisplay customerDisplay = new CustomerDisplay(preferences.getString(
                        "custDisplay.pos.auth", null), preferences.getString("custDisplay.header", null),
                        preferences.getString("custDisplay.footer", null), preferences.getString(
                                "custDisplay.cardPaymentProviderId", null));

	            res = new DeviceConfiguration(zrole, pos, customerDisplay, tenantId,
	                parseStringMap(preferences.getString("specialParams", null)), androidId,
	                preferences.getString("deviceDescription", null));
            }
        } else if (DeviceConfiguration.Role.CUSTOMER_DISPLAY.equals(zrole)) {
            // A customer display device has no Pos, so none of the point-of-sale keys are needed
            // for this role.
            CustomerDisplay customerDisplay = new CustomerDisplay(preferences.getString(
                    "custDisplay.pos.auth", null), preferences.getString("custDisplay.header", null),
                    preferences.getString("custDisplay.footer", null), preferences.getString(
                            "custDisplay.cardPaymentProviderId", null));
            
            res = new DeviceConfiguration(customerDisplay, tenantId, parseStringMap(preferences.getString("specialParams", null)), androidId,
                    preferences.getString("deviceDescription", null));
        } else if (DeviceConfiguration.Role.MARKETING_SCREEN.equals(zrole)) {
            // A marketing screen needs no stored settings beyond the common ones.
            res = new DeviceConfiguration(new MarketingScreen(), tenantId, parseStringMap(preferences.getString("specialParams", null)), androidId,
                    preferences.getString("deviceDescription", null));
        } else
            throw new IllegalStateException("unsupported device role " + zrole);
        
        // Set for every role after construction.
        res.softwareVersion = getSoftwareVersion();
        		

        // Slides come from the slide DAO, not from preferences. A screen show is attached only
        // when at least one slide is stored, with defaults of 3600 and 300 for the two TTLs, RIGHT
        // for position and 40% for size.
        List slides = screenShowSlideDao.findAllAssortments();
        if (slides.size() > 0) {
            ScreenShow screenShow = new ScreenShow(preferences.getInt("screenshow.config.ttl", 3600),
                    preferences.getInt("screenshow.slide.ttl", 300), Position.valueOf(preferences.getString(
                            "screenshow.position", Position.RIGHT.name())), preferences.getString(
                            "screenshow.size", "40%"), slides);
            res.screenShow = screenShow;

        }

        // Converts the stored logo once per load into monochrome bytes plus width and height, and
        // stores them on the PrintedBillConfiguration for printing.
        if (res.pos != null && res.pos.printerConfiguration != null
                && res.pos.printerConfiguration.getPrintedBillConfiguration() != null
                && res.pos.printerConfiguration.getPrintedBillConfiguration().logo != null) {
            // Any failure is logged and leaves the bitmap fields unset, and the configuration
            // still loads. This includes undecodable data, for which decodeByteArray returns null.
            try {
                PrintedBillConfiguration pbc = res.pos.printerConfiguration.getPrintedBillConfiguration();
                long t = System.currentTimeMillis();
                Bitmap bitmap = BitmapFactory.decodeByteArray(pbc.logo, 0, pbc.logo.length);
                pbc.logoBitmapData = PrinterHelper.toMonochromeBytes(bitmap).toByteArray();
                pbc.logoBitmapWidth = bitmap.getWidth();
                pbc.logoBitmapHeight = bitmap.getHeight();
                logger.warn("printerLogo bitmap conversion took " + (System.currentTimeMillis() - t) + "ms");
            } catch (Exception e) {
                logger.error("printLogo bitmap conversion failed", e);
            }
        }

        // Tags later crash reports with tenant and role, plus store number, POS number and POS
        // mode when a Pos is present.
        ACRA.getErrorReporter().putCustomData("TENANT_ID", ""+res.tenantId);
        ACRA.getErrorReporter().putCustomData("ROLE", ""+res.role);
        if(res.pos != null && res.pos.store != null) {
        	ACRA.getErrorReporter().putCustomData("STORE_NUMBER", ""+res.pos.store.number);
        }
        if(res.pos != null) {
        	ACRA.getErrorReporter().putCustomData("POS_NUMBER", ""+res.pos.posNumber);
        	// Assumes every Pos has an engine configuration, which both POS branches above
        	// provide.
        	ACRA.getErrorReporter().putCustomData("POS_MODE", ""+res.pos.posEngineConfiguration.posMode);
        }

        logger.info("loadDeviceConfigurationInternal() finished in " + (System.currentTimeMillis() - t0) + "ms");
        return res;
    }

    /**
     * Every read and write in this class goes to this same private file named settings.
     */
    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Parses a flat JSON object of strings as written by serializeStringMap: {"a":"1"} gives
     * {a=1}. A null input (key absent) or malformed JSON gives an immutable empty map, so callers
     * always get a map but must not modify the empty one.
     */
    @SuppressWarnings("unchecked")
	private Map parseStringMap(String s) {
    	if (s == null)
    		return Collections.emptyMap();

		try {
    		JSONObject json = new JSONObject(s);
    		Map map = new HashMap();
    		for (Iterator<String> it = json.keys(); it.hasNext(); ) {
    			String key = it.next();
				map.put(key, json.getString(key));
    		}
			return map;
		} catch (JSONException e) {
			logger.error("failed parsing stringmap", e);
    		return Collections.emptyMap();
		}
	}
	

    /**
     * Writes a map as a JSON object string. A null or empty map gives null, and putString with
     * null removes the key, so an empty map round-trips as an absent key and loads back as an
     * empty map. Keys must be Strings or the cast throws; an entry that put rejects is logged and
     * left out.
     */
    private String serializeStringMap(Map map) {
    	if (map == null || map.isEmpty())
    		return null;
    	JSONObject jo = new JSONObject();
    	for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
    		Map.Entry e = (Map.Entry) it.next();
			try {
				jo.put((String) e.getKey(), e.getValue());
			} catch (JSONException e1) {
				logger.error("failed writing specialParam '" + e.getKey() +"'", e1);
			}
    	}
    	return jo.toString();
    }


    /**
     * Gson returns null for a null string, so a missing pos.tablePlans key gives null. Malformed
     * JSON is logged and also gives null instead of failing the load. The list from Arrays.asList
     * is fixed-size.
     */
    private List parseTablePlans(String tablePlansJson) {
        try {
            TablePlan[] plans = gson.fromJson(tablePlansJson, TablePlan[].class);
            return plans != null ? Arrays.asList(plans) : null;
        } catch (Exception e) {
            logger.error("failed loading table plans", e);
            return null;
        }
    }

    /**
     * A null list, or one Gson fails to write, gives null, which removes the stored key.
     */
    private String serializeTablePlans(List tablePlans) {
        if (tablePlans != null)
			try {
				return gson.toJson(tablePlans);
			} catch (Exception e) {
	            logger.error("failed storing table plans", e);
			}
		return null;
    }
    
    
    /**
     * Reverse of parseCashiers. A null or empty list is stored as [] so that loading yields an
     * empty list. Each cashier is written with an explicit permissions array, so on reload it gets
     * AllPermissions only if that permission was in its list.
     */
    private String serializeCashiers(List cashiers) {
        try	{
			if (cashiers == null || cashiers.isEmpty()) {
				return "[]";
			} else {
				JSONArray jCashiers = new JSONArray();
				for (Cashier c : (List<Cashier>)cashiers) {
					JSONArray jPermissions = new JSONArray();
					for (CashierPermission perm : c.listPermission()) {
						jPermissions.put(perm.name());
					}
					JSONArray jIdCodes = new JSONArray();
					for (String ic : c.listIdCodes()) {
						jIdCodes.put(ic);
					}
					// JSONObject.put with a null value removes the key, so a null pin is not
					// written, and parseCashiers reads it back as null.
					JSONObject jCashier = new JSONObject()
						.put("name", c.name)
						.put("empNo", c.empNo)
						.put("pin", c.pin)
						.put("idcodes", jIdCodes)
						.put("permissions", jPermissions);
					jCashiers.put(jCashier);
				}
				return jCashiers.toString();
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
    
    
    /**
     * Each call builds a new SimpleDateFormat from a string resource; SimpleDateFormat is not
     * thread-safe, so a returned instance should not be shared across threads.
     */
    @Override
    public DateFormat getDateFormat() {
    	return new SimpleDateFormat(context.getString(R.string.dateFormat_date));
    }
    
    @Override
    public HashMap getProperties() {
    	Resources resources = PosApplication.getInstance().getApplicationContext().getResources();
    	HashMap map = new HashMap();
    	// Keys are the names the bill and report layouts look up, and a few differ from their
    	// resource ids; for example L10N_BILL_TAKEAWAY is filled from sale_takeaway, so keys and
    	// resource ids must be changed separately.
    	map.put("L10N_BILL_DATE", resources.getString(R.string.L10N_BILL_DATE));
    	map.put("L10N_BILL_TIME", resources.getString(R.string.L10N_BILL_TIME));
    	map.put("L10N_BILL_STORE", resources.getString(R.string.L10N_BILL_STORE));
		map.put("L10N_BILL_POS", resources.getString(R.string.L10N_BILL_POS));
    	map.put("L10N_BILL_TABLE", resources.getString(R.string.L10N_BILL_TABLE));
		map.put("L10N_BILL_SERVICECASHIER", resources.getString(R.string.L10N_BILL_SERVICECASHIER));
    	map.put("L10N_BILL_CASHIER", resources.getString(R.string.L10N_BILL_CASHIER));
    	map.put("L10N_BILL_SCANCODE", resources.getString(R.string.L10N_BILL_SCANCODE));
    	map.put("L10N_RECEIPT FOR", resources.getString(R.string.L10N_BILL_RECEIPT_FOR));
    	map.put("L10N_BILL_SLIP", resources.getString(R.string.L10N_BILL_SLIP));
    	map.put("L10N_BILL_TOTAL", resources.getString(R.string.L10N_BILL_TOTAL));
    	map.put("L10N_BILL_CASH_RECEIVED", resources.getString(R.string.L10N_BILL_CASH_RECEIVED));
    	map.put("L10N_BILL_CASH_CHANGE", resources.getString(R.string.L10N_BILL_CASH_CHANGE));
		map.put("L10N_BILL_CARD_RECEIVED", resources.getString(R.string.L10N_BILL_CARD_RECEIVED));
		map.put("L10N_BILL_ONLINE_BALANCE", resources.getString(R.string.L10N_BILL_ONLINE_BALANCE));
		map.put("L10N_BILL_PAYWITHINVOICE", resources.getString(R.string.L10N_BILL_PAYWITHINVOICE));
		map.put("L10N_BILL_TAX_HEADING", resources.getString(R.string.L10N_BILL_TAX_HEADING));
		map.put("L10N_BILL_TAX_HEADING_NARROW", resources.getString(R.string.L10N_BILL_TAX_HEADING_NARROW));
		map.put("L10N_BILL_TAKEAWAY", resources.getString(R.string.sale_takeaway));
		map.put("L10N_BILL_RETURNPOSITION", resources.getString(R.string.sale_returnposition));		
		// Labels for the expenses form.
		map.put("L10N_EXPENSES_TITLE", resources.getString(R.string.L10N_EXPENSES_TITLE));		
		map.put("L10N_EXPENSES_SUBTITLE", resources.getString(R.string.L10N_EXPENSES_SUBTITLE));		
		map.put("L10N_EXPENSES_GUESTS", resources.getString(R.string.L10N_EXPENSES_GUESTS));		
		map.put("L10N_EXPENSES_REASON", resources.getString(R.string.L10N_EXPENSES_REASON));		
		map.put("L10N_EXPENSES_AMOUNT_TITLE", resources.getString(R.string.L10N_EXPENSES_AMOUNT_TITLE));		
		map.put("L10N_EXPENSES_AMOUNT_RESTAURANT", resources.getString(R.string.L10N_EXPENSES_AMOUNT_RESTAURANT));		
		map.put("L10N_EXPENSES_AMOUNT_OTHER", resources.getString(R.string.L10N_EXPENSES_AMOUNT_OTHER));		
		map.put("L10N_EXPENSES_HOST", resources.getString(R.string.L10N_EXPENSES_HOST));		
		map.put("L10N_EXPENSES_SERVICE", resources.getString(R.string.L10N_EXPENSES_SERVICE));		
		map.put("L10N_EXPENSES_NAME", resources.getString(R.string.L10N_EXPENSES_NAME));		
		map.put("L10N_EXPENSES_ADDRESS", resources.getString(R.string.L10N_EXPENSES_ADDRESS));		
		map.put("L10N_EXPENSES_LOCATION", resources.getString(R.string.L10N_EXPENSES_LOCATION));		
		map.put("L10N_EXPENSES_DATE", resources.getString(R.string.L10N_EXPENSES_DATE));		
		map.put("L10N_EXPENSES_SIGNATURE", resources.getString(R.string.L10N_EXPENSES_SIGNATURE));		
		map.put("L10N_TABLEPOSITIONS_TITLE", resources.getString(R.string.L10N_TABLEPOSITIONS_TITLE));
		
		
		// Labels for sales, product, cashier and preliminary reports, including the turnover,
		// cashflow, void and discount sections.
		map.put("L10N_REPORT_SLIP", resources.getString(R.string.L10N_REPORT_SLIP));
    	map.put("L10N_REPORT_SHIFT", resources.getString(R.string.L10N_REPORT_SHIFT));
    	map.put("L10N_REPORT_TOTAL_BRUTTO", resources.getString(R.string.L10N_REPORT_TOTAL_BRUTTO));
    	map.put("L10N_REPORT_TYPE_SALES_REPORT", resources.getString(R.string.L10N_REPORT_TYPE_SALES_REPORT));
    	map.put("L10N_REPORT_TYPE_PRODUCT_REPORT", resources.getString(R.string.L10N_REPORT_TYPE_PRODUCT_REPORT));
    	map.put("L10N_REPORT_TYPE_CASHIER_REPORT", resources.getString(R.string.L10N_REPORT_TYPE_CASHIER_REPORT));
    	map.put("L10N_REPORT_TYPE_PRELEMINARY_REPORT", resources.getString(R.string.L10N_REPORT_TYPE_PRELIMINARY_REPORT));
    	map.put("L10N_REPORT_BOOKING_DAY", resources.getString(R.string.L10N_REPORT_BOOKING_DAY));    	
    	map.put("L10N_REPORT_POS_OPENING", resources.getString(R.string.L10N_REPORT_POS_OPENING));
    	map.put("L10N_REPORT_POS_CLOSING", resources.getString(R.string.L10N_REPORT_POS_CLOSING));
    	map.put("L10N_REPORT_NUMBER_OF_SLIPS", resources.getString(R.string.L10N_REPORT_NUMBER_OF_SLIPS));    	
    	map.put("L10N_REPORT_TURNOVER_HEADING", resources.getString(R.string.L10N_REPORT_TURNOVER_HEADING));
    	map.put("L10N_REPORT_TURNOVER_BALANCE_TOTAL", resources.getString(R.string.L10N_REPORT_TURNOVER_BALANCE_TOTAL));
    	map.put("L10N_REPORT_TURNOVER_BALANCE_CASH", resources.getString(R.string.L10N_REPORT_TURNOVER_BALANCE_CASH));
    	map.put("L10N_REPORT_TURNOVER_BALANCE_CASHLESS", resources.getString(R.string.L10N_REPORT_TURNOVER_BALANCE_CASHLESS));    	
    	map.put("L10N_REPORT_TURNOVER_BALANCE_CARD", resources.getString(R.string.L10N_REPORT_TURNOVER_BALANCE_CARD));
    	map.put("L10N_REPORT_TURNOVER_BALANCE_MISC", resources.getString(R.string.L10N_REPORT_TURNOVER_BALANCE_MISC));    	
    	map.put("L10N_REPORT_TURNOVER_EXPECTED_TOTAL", resources.getString(R.string.L10N_REPORT_TURNOVER_EXPECTED_TOTAL));
    	map.put("L10N_REPORT_TURNOVER_OPENING", resources.getString(R.string.L10N_REPORT_TURNOVER_OPENING));
    	map.put("L10N_REPORT_TURNOVER_CASH", resources.getString(R.string.L10N_REPORT_TURNOVER_CASH));
    	map.put("L10N_REPORT_TURNOVER_CARD", resources.getString(R.string.L10N_REPORT_TURNOVER_CARD));
    	map.put("L10N_REPORT_CASHLESS", resources.getString(R.string.L10N_REPORT_CASHLESS));
    	map.put("L10N_REPORT_CASHLESS_CARDMANUAL", resources.getString(R.string.L10N_REPORT_CASHLESS_CARDMANUAL));    	
    	map.put("L10N_REPORT_CASHLESS_ONLINE", resources.getString(R.string.L10N_REPORT_CASHLESS_ONLINE));
    	map.put("L10N_REPORT_CASHLESS_SUMUP", resources.getString(R.string.L10N_REPORT_CASHLESS_SUMUP));
    	map.put("L10N_REPORT_CASHLESS_PAYTERMINAL", resources.getString(R.string.L10N_REPORT_CASHLESS_PAYTERMINAL));
    	map.put("L10N_REPORT_CASHLESS_INVOICE", resources.getString(R.string.L10N_REPORT_CASHLESS_INVOICE));
    	map.put("L10N_REPORT_TURNOVER", resources.getString(R.string.L10N_REPORT_TURNOVER));
    	map.put("L10N_REPORT_TURNOVER_GROSS", resources.getString(R.string.L10N_REPORT_TURNOVER_GROSS));
    	map.put("L10N_REPORT_TURNOVER_TAX", resources.getString(R.string.L10N_REPORT_TURNOVER_TAX));
    	map.put("L10N_REPORT_TURNOVER_ONLINEACCOUNTCHARGE", resources.getString(R.string.L10N_REPORT_TURNOVER_ONLINEACCOUNTCHARGE));
    	map.put("L10N_REPORT_TURNOVER_DIFFERENCE_TOTAL", resources.getString(R.string.L10N_REPORT_TURNOVER_DIFFERENCE_TOTAL));    	
    	map.put("L10N_REPORT_TURNOVER_DIFFERENCE_CASH_MISC", resources.getString(R.string.L10N_REPORT_TURNOVER_DIFFERENCE_CASH_MISC));
    	map.put("L10N_REPORT_TURNOVER_DIFFERENCE_CARD", resources.getString(R.string.L10N_REPORT_TURNOVER_DIFFERENCE_CARD));
    	map.put("L10N_REPORT_TURNOVER_CASHPERCASHIER", resources.getString(R.string.L10N_REPORT_TURNOVER_CASHPERCASHIER));
		map.put("L10N_REPORT_CASHFLOW", resources.getString(R.string.L10N_REPORT_CASHFLOW));
		map.put("L10N_REPORT_CASHFLOW_CASH_MOVEMENT", resources.getString(R.string.L10N_REPORT_CASHFLOW_CASH_MOVEMENT));
		map.put("L10N_REPORT_CASHFLOW_CASH_PERSONAL", resources.getString(R.string.L10N_REPORT_CASHFLOW_CASH_PERSONAL));
		map.put("L10N_REPORT_CASHFLOW_CASH_SALARY", resources.getString(R.string.L10N_REPORT_CASHFLOW_CASH_SALARY));
		map.put("L10N_REPORT_CASHFLOW_VOUCHER_MONETARY", resources.getString(R.string.L10N_REPORT_CASHFLOW_VOUCHER_MONETARY));
		map.put("L10N_REPORT_CASHFLOW_VOUCHER_ITEM", resources.getString(R.string.L10N_REPORT_CASHFLOW_VOUCHER_ITEM));
		map.put("L10N_REPORT_CASHFLOW_TIP_COMPANY", resources.getString(R.string.L10N_REPORT_CASHFLOW_TIP_COMPANY));
		map.put("L10N_REPORT_CASHFLOW_TIP_STAFF", resources.getString(R.string.L10N_REPORT_CASHFLOW_TIP_STAFF));
		map.put("L10N_REPORT_CASHFLOW_PREPAYMENT", resources.getString(R.string.L10N_REPORT_CASHFLOW_PREPAYMENT));
		map.put("L10N_REPORT_CLEANSED", resources.getString(R.string.L10N_REPORT_CLEANSED));
		map.put("L10N_REPORT_COUNT", resources.getString(R.string.L10N_REPORT_COUNT));
		map.put("L10N_REPORT_SUM", resources.getString(R.string.L10N_REPORT_SUM));
    	map.put("L10N_REPORT_VOID_HEADING", resources.getString(R.string.L10N_REPORT_VOID_HEADING));    	
    	map.put("L10N_REPORT_VOID_LINE", resources.getString(R.string.L10N_REPORT_VOID_LINE));
    	map.put("L10N_REPORT_VOID_AMOUNTCHANGE", resources.getString(R.string.L10N_REPORT_VOID_AMOUNTCHANGE));
    	map.put("L10N_REPORT_VOID_TOTAL", resources.getString(R.string.L10N_REPORT_VOID_TOTAL));
    	map.put("L10N_REPORT_VOID_BILL", resources.getString(R.string.L10N_REPORT_VOID_BILL));
    	map.put("L10N_REPORT_VOID_SUM", resources.getString(R.string.L10N_REPORT_VOID_SUM));
    	map.put("L10N_REPORT_DISCOUNT_HEADING", resources.getString(R.string.L10N_REPORT_DISCOUNT_HEADING));
    	map.put("L10N_REPORT_DISCOUNT_SUM", resources.getString(R.string.L10N_REPORT_DISCOUNT_SUM));
    	map.put("L10N_REPORT_DENOMINATION", resources.getString(R.string.L10N_REPORT_DENOMINATION));    	
    	map.put("L10N_REPORT_ALLERGENES", resources.getString(R.string.L10N_REPORT_ALLERGENES));    	
    	map.put("L10N_REPORT_INGREDIENTS", resources.getString(R.string.L10N_REPORT_INGREDIENTS));    	
		map.put("L10N_REPORT_ANNOUNCE", resources.getString(R.string.L10N_REPORT_ANNOUNCE));
		map.put("L10N_REPORT_COURSE", resources.getString(R.string.L10N_REPORT_COURSE));
		map.put("L10N_REPORT_COURSE_CALL", resources.getString(R.string.L10N_REPORT_COURSE_CALL));
		map.put("L10N_REPORT_COURSE_PREVIOUSLY_CALLED", resources.getString(R.string.L10N_REPORT_COURSE_PREVIOUSLY_CALLED));
	
		// Labels for online account charge slips.
		map.put("L10N_ONLINEACCOUNT_CHARGE_TITLE", resources.getString(R.string.L10N_ONLINEACCOUNT_CHARGE_TITLE));
		map.put("L10N_ONLINEACCOUNT_CHARGE_CARDNO", resources.getString(R.string.L10N_ONLINEACCOUNT_CHARGE_CARDNO));
		map.put("L10N_ONLINEACCOUNT_CHARGE_BALANCE_OLD", resources.getString(R.string.L10N_ONLINEACCOUNT_CHARGE_BALANCE_OLD));
		map.put("L10N_ONLINEACCOUNT_CHARGE_BALANCE_NEW", resources.getString(R.string.L10N_ONLINEACCOUNT_CHARGE_BALANCE_NEW));
		map.put("L10N_ONLINEACCOUNT_CHARGE_AMOUNT", resources.getString(R.string.L10N_ONLINEACCOUNT_CHARGE_AMOUNT));

    	// Labels for the waiter report; each other-cashflow type has a _POS and a _NEG label.
    	map.put("L10N_REPORT_WAITER_REPORT", resources.getString(R.string.L10N_REPORT_WAITER_REPORT));
    	map.put("L10N_REPORT_WAITER_SALES_TOTAL", resources.getString(R.string.L10N_REPORT_WAITER_SALES_TOTAL));
    	map.put("L10N_REPORT_WAITER_SALES_CASH", resources.getString(R.string.L10N_REPORT_WAITER_SALES_CASH));
    	map.put("L10N_REPORT_WAITER_SALES_NONCASH", resources.getString(R.string.L10N_REPORT_WAITER_SALES_NONCASH));    	
    	map.put("L10N_REPORT_WAITER_OFTHAT", resources.getString(R.string.L10N_REPORT_WAITER_OFTHAT));
    	map.put("L10N_REPORT_WAITER_TIP", resources.getString(R.string.L10N_REPORT_WAITER_TIP));
    	map.put("L10N_REPORT_WAITER_PAYOUTTIP", resources.getString(R.string.L10N_REPORT_WAITER_PAYOUTTIP));    	
    	map.put("L10N_REPORT_WAITER_OTHERCFLOW", resources.getString(R.string.L10N_REPORT_WAITER_OTHERCFLOW));    	
    	map.put("L10N_REPORT_WAITER_OTHERCFLOW_CASH_MOVEMENT_POS", resources.getString(R.string.L10N_REPORT_WAITER_OTHERCFLOW_CASH_MOVEMENT_POS));    	
    	map.put("L10N_REPORT_WAITER_OTHERCFLOW_CASH_MOVEMENT_NEG", resources.getString(R.string.L10N_REPORT_WAITER_OTHERCFLOW_CASH_MOVEMENT_NEG));    	
    	map.put("L10N_REPORT_WAITER_OTHERCFLOW_CASH_PERSONAL_POS", resources.getString(R.string.L10N_REPORT_WAITER_OTHERCFLOW_CASH_PERSONAL_POS));    	
    	map.put("L10N_REPORT_WAITER_OTHERCFLOW_CASH_PERSONAL_NEG", resources.getString(R.string.L10N_REPORT_WAITER_OTHERCFLOW_CASH_PERSONAL_NEG));    	
    	map.put("L10N_REPORT_WAITER_OTHERCFLOW_CASH_SALARY_POS", resources.getString(R.string.L10N_REPORT_WAITER_OTHERCFLOW_CASH_SALARY_POS));    	
    	map.put("L10N_REPORT_WAITER_OTHERCFLOW_CASH_SALARY_NEG", resources.getString(R.string.L10N_REPORT_WAITER_OTHERCFLOW_CASH_SALARY_NEG));    	
    	map.put("10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_MONETARY_POS", resources.getString(R.string.L10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_MONETARY_POS));    	
    	map.put("L10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_MONETARY_NEG", resources.getString(R.string.L10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_MONETARY_NEG));    	
    	map.put("L10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_ITEM_POS", resources.getString(R.string.L10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_ITEM_POS));    	
    	map.put("L10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_ITEM_NEG", resources.getString(R.string.L10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_ITEM_NEG));    	
    	map.put("L10N_REPORT_WAITER_OTHERCFLOW_TIP_COMPANY_POS", resources.getString(R.string.L10N_REPORT_WAITER_OTHERCFLOW_TIP_COMPANY_POS));    	
    	map.put("L10N_REPORT_WAITER_OTHERCFLOW_TIP_COMPANY_NEG", resources.getString(R.string.L10N_REPORT_WAITER_OTHERCFLOW_TIP_COMPANY_NEG));    	
    	map.put("L10N_REPORT_WAITER_OTHERCFLOW_TIP_TEAM_POS", resources.getString(R.string.L10N_REPORT_WAITER_OTHERCFLOW_TIP_TEAM_POS));    	
    	map.put("L10N_REPORT_WAITER_OTHERCFLOW_TIP_TEAM_NEG", resources.getString(R.string.L10N_REPORT_WAITER_OTHERCFLOW_TIP_TEAM_NEG));    	
    	map.put("L10N_REPORT_WAITER_OTHERCFLOW_PREPAYMENT_POS", resources.getString(R.string.L10N_REPORT_WAITER_OTHERCFLOW_PREPAYMENT_POS));    	
    	map.put("L10N_REPORT_WAITER_OTHERCFLOW_PREPAYMENT_NEG", resources.getString(R.string.L10N_REPORT_WAITER_OTHERCFLOW_PREPAYMENT_NEG));    	

    	map.put("L10N_REPORT_WAITER_CLEANSED", resources.getString(R.string.L10N_REPORT_WAITER_CLEANSED));
    	map.put("L10N_REPORT_WAITER_CARDCHARGE", resources.getString(R.string.L10N_REPORT_WAITER_CARDCHARGE));    	
    	map.put("L10N_REPORT_WAITER_CASH", resources.getString(R.string.L10N_REPORT_WAITER_CASH));    	
    	map.put("L10N_REPORT_WAITER_NONCAH", resources.getString(R.string.L10N_REPORT_WAITER_NONCAH));    	
    	map.put("L10N_REPORT_WAITER_VOIDS", resources.getString(R.string.L10N_REPORT_WAITER_VOIDS));
    	map.put("L10N_REPORT_WAITER_VOIDS_LINE", resources.getString(R.string.L10N_REPORT_WAITER_VOIDS_LINE));
    	map.put("L10N_REPORT_WAITER_VOIDS_AMOUNT", resources.getString(R.string.L10N_REPORT_WAITER_VOIDS_AMOUNT));    	
    	map.put("L10N_REPORT_WAITER_VOIDS_TOTAL", resources.getString(R.string.L10N_REPORT_WAITER_VOIDS_TOTAL));    	
    	map.put("L10N_REPORT_WAITER_VOIDS_POST", resources.getString(R.string.L10N_REPORT_WAITER_VOIDS_POST));    	
    	map.put("L10N_REPORT_WAITER_CASH_CLEANSED", resources.getString(R.string.L10N_REPORT_WAITER_CASH_CLEANSED));    	
    	
		return map;
    }
    
    /**
     * Writes the whole configuration through one editor and commits it synchronously, then clears
     * the cached copy so the next getConfiguration reloads from the stored values. It is
     * synchronized with getConfiguration, so a read never sees a cached copy older than a finished
     * save.
     */
    @Override
    public synchronized void saveConfiguration(DeviceConfiguration config) {
        logger.info("storeDeviceConfiguration()");
        SharedPreferences.Editor editor = getPreferences().edit();
        // The role is always written and is what loadDeviceConfiguration dispatches on.
        editor.putString("role", config.role.toString());
        editor.putString("deviceDescription", config.deviceDescription);
        // Null or empty special params remove the key.
        editor.putString("specialParams", serializeStringMap(config.specialParams));

        {
            Pos pos = config.pos;
            // Without a Pos, none of the pos, engine, printer, drawer, scanner or store keys are
            // touched, so earlier values remain.
            if (pos != null) {
                editor.putLong("pos.number", pos.posNumber);
                editor.putLong("pos.mainMenu.id", pos.mainMenuId);
                editor.putInt("pos.transactionSendIntervalInMinutes", pos.transactionSendIntervalInMinutes);
                Integer breakoverTimeInMinutesAfterMidnight = pos.breakoverTimeInMinutesAfterMidnight;
                // null is stored as -1, the value load maps back to null.
                editor.putInt("pos.breakoverTimeInMinutesAfterMidnight",
                        (breakoverTimeInMinutesAfterMidnight == null) ? -1 : breakoverTimeInMinutesAfterMidnight);
                editor.putBoolean("pos.showAverageCheck", pos.showAverageCheck);
                editor.putBoolean("pos.mayBookReturns", pos.mayBookReturns);
                editor.putBoolean("pos.mayOpenLocal", pos.mayOpenLocal);
                editor.putBoolean("pos.mayCloseLocal", pos.mayCloseLocal);
                // A null or empty cashier list is stored as [].
                editor.putString("pos.cashiers", serializeCashiers(pos.cashiers));
                HostConfiguration customerDisplayConfig = pos.customerDisplayConfig;
                // Removing both keys when there is no customer display connection makes load leave
                // it null.
                if (customerDisplayConfig != null) {
                    editor.putString("pos.custDisplay.uri", customerDisplayConfig.toUri());
                    editor.putInt("pos.custDisplay.maxTimeoutInMillis",
                            pos.customerDisplayConfig.getMaxTimeoutInMillis());
                } else {
                    editor.remove("pos.custDisplay.uri");
                    editor.remove("pos.custDisplay.maxTimeoutInMillis");
                }

                // putString with a null value removes the key. Absent table plans, TSE type,
                // master URI or TSE params, and empty client auths, therefore clear any value
                // stored earlier.
                editor.putString("pos.tablePlans", serializeTablePlans(pos.tablePlans));
                editor.putString("pos.tseType", pos.tseType != null ? pos.tseType.name() : null);
                editor.putLong("posClientMasterPosNo", pos.posClientMasterPosNo == null ? -1 : pos.posClientMasterPosNo);
                editor.putString("posClientMasterUri", pos.posClientMasterPosUri);
                editor.putString("posMasterClientAuths", serializeStringMap(pos.posMasterClientAuths));
                editor.putString("pos.tseParams", pos.tseParams);

                // The engine configuration and its currency, country, maximum amount, modes, sales
                // type and card payment type must be non-null here, as toString is called on each.
                PosEngineConfiguration engineConfiguration = pos.posEngineConfiguration;
                editor.putInt("posEngine.maximumNumberOfOpenBills", engineConfiguration.maximumNumberOfOpenBills);
                editor.putString("posEngine.currencyUnit", engineConfiguration.currencyUnit.toString());
                editor.putString("posEngine.country", engineConfiguration.country.toString());
                editor.putInt("posEngine.numberOfDecimalPlaces", engineConfiguration.numberOfDecimalPlaces);
                editor.putBoolean("posEngine.condenseBills", engineConfiguration.condenseBills);
                editor.putString("posEngine.maximumAmountForMoneyReceived",
                        engineConfiguration.maximumAmountForMoneyReceived.toString());
                editor.putString("posEngine.posMode", engineConfiguration.posMode.toString());
                editor.putString("posEngine.paymentMode", engineConfiguration.paymentMode.toString());
                editor.putString("posEngine.defaultSalesType", engineConfiguration.defaultSalesType.toString());
                editor.putString("posEngine.cardPaymentType", engineConfiguration.cardPaymentType.toString());
                editor.putString("posEngine.cardPaymentConfig", engineConfiguration.cardPaymentConfig);
                editor.putString("posEngine.cardPaymentProviderId", engineConfiguration.cardPaymentProviderId);
                editor.putBoolean("posEngine.invoicePaymentAvailable", engineConfiguration.invoicePaymentAvailable);

                // Queues removal of every stored printer key, so printers dropped from the
                // configuration disappear. On commit, Android applies an editor's removals before
                // its puts, so keys written below survive even though their removal was also
                // queued. A null printer configuration therefore leaves no printer keys at all.
                for (String k : getPreferences().getAll().keySet())
                    if (k.startsWith("printers.") || k.startsWith("printer."))
                        editor.remove(k);
                PrinterConfiguration printerConfiguration = pos.printerConfiguration;
                if (printerConfiguration != null) {
                    editor.putBoolean("printer.autoPrintReceipt", printerConfiguration.isAutoPrintReceipt());
                    editor.putBoolean("printer.ebill", printerConfiguration.isEBill());
                    editor.putLong("printer.billPrinterId",
                            printerConfiguration.getBillPrinterId() == null ? -1 : printerConfiguration.getBillPrinterId());
                    editor.putLong("printer.announcePrinterId",
                            printerConfiguration.getAnnouncePrinterId() == null ? -1 : printerConfiguration.getAnnouncePrinterId());
                    PrintedBillConfiguration printedBillConfiguration = printerConfiguration
                            .getPrintedBillConfiguration();
                    // A printer configuration must carry a printed bill configuration, since its
                    // fields are read without a null check.
                    editor.putString("printer.printedbill.header", printedBillConfiguration.header);
                    editor.putString("printer.printedbill.subHeader", printedBillConfiguration.subHeader);
                    editor.putString("printer.printedbill.textTop", joinLines(printedBillConfiguration.textTop));
                    editor.putString("printer.printedbill.textBottom", joinLines(printedBillConfiguration.textBottom));
                    // With no logo, nothing is written, and the removal above drops any old logo.
                    if (printedBillConfiguration.logo != null) {
                        editor.putString("printer.printedbill.logo",
                                Base64.encodeToString(printedBillConfiguration.logo, 0));
                    }
                    for (PrinterConfiguration.Printer p : printerConfiguration.getPrinters()) {
                        long printerId = p.getId();
                        // Keys follow printers.<id>.<field>, the format the load side parses for
                        // ids; each printer needs a protocol and a host configuration here.
                        editor.putString("printers." + printerId + ".protocol", p.getPrinterProtocol().toString());
                        editor.putInt("printers." + printerId + ".columns", p.getColumns());
                        HostConfiguration hostConfiguration = p.getHostConfiguration();
                        editor.putString("printers." + printerId + ".host.protocol", hostConfiguration.getProtocol());
                        editor.putString("printers." + printerId + ".host.hostname", hostConfiguration.getHostname());
                        editor.putInt("printers." + printerId + ".host.port", hostConfiguration.getPort());
                        editor.putInt("printers." + printerId + ".host.maxTimeoutInMillis",
                                hostConfiguration.getMaxTimeoutInMillis());
                        editor.putString("printers." + printerId + ".kitchenPrintMode", "" + p.getKitchenPrintMode());
                    }
                }
                DrawerConfiguration drawerConfiguration = pos.drawerConfiguration;
                // With a drawer, all its keys are written; without one, removing the hostname is
                // enough, because load treats a missing hostname as no drawer.
                if (drawerConfiguration != null) {
                    editor.putString("drawer.protocol", drawerConfiguration.getDrawerProtocol().toString());
                    editor.putString("drawer.selection", drawerConfiguration.getDrawerSelection().toString());
                    HostConfiguration hostConfiguration = drawerConfiguration.getHostConfiguration();
                    editor.putString("drawer.host.protocol", hostConfiguration.getProtocol());
                    editor.putString("drawer.host.hostname", hostConfiguration.getHostname());
                    editor.putInt("drawer.host.port", hostConfiguration.getPort());
                    editor.putInt("drawer.host.maxTimeoutInMillis", hostConfiguration.getMaxTimeoutInMillis());
                } else {
                    editor.remove("drawer.host.hostname");
                }
                editor.putString("scanner.deviceName", pos.scannerDeviceName);
                // A Pos must carry a store; writing its number is what makes isEnabled report
                // true, as long as the number is not -1.
                Store store = pos.store;
                editor.putLong("store.number", store.number);
                editor.putString("store.name", store.name);
                editor.putString("store.address", store.address);
                editor.putString("store.vatId", store.vatId);
            }
        }
        // Customer display keys are written only when a customer display is present; otherwise the
        // stored keys are left as they were.
        CustomerDisplay customerDisplay = config.customerDisplay;
        if (customerDisplay != null) {
            editor.putString("custDisplay.pos.auth", customerDisplay.posAuth);
            editor.putString("custDisplay.header", customerDisplay.header);
            editor.putString("custDisplay.footer", customerDisplay.footer);
            editor.putString("custDisplay.cardPaymentProviderId", customerDisplay.cardPaymentProviderId);

        }
        // Every stored slide is indexed by URL and deleted. The slides of the new screen show are
        // then saved, copying cacheURI, lastModified, etag and expires from an old slide with the
        // same URL.
        Map zurlToSlide = new HashMap();
        List zSlides2 = screenShowSlideDao.findAllAssortments();
        if (!zSlides2.isEmpty()) {
            for (Iterator j = zSlides2.iterator(); j.hasNext();) {
                ScreenShowSlide s2 = (ScreenShowSlide) j.next();
                zurlToSlide.put(s2.url, s2);
                screenShowSlideDao.deleteScreenShowSlide(s2);
            }
        }
        List knownUrl = new ArrayList();
        ScreenShow screenShow = config.screenShow;
        if (screenShow != null) {
            for (ScreenShowSlide s : screenShow.slides) {
                ScreenShowSlide s2 = (ScreenShowSlide) zurlToSlide.get(s.url);
                // A slide with a new URL and no expiry gets the current time plus slideTTL
                // seconds; with slideTTL 300 it expires 300000 ms after the save. The 1000L keeps
                // the multiplication in long arithmetic.
                if (s2 != null) {
                    s.cacheURI = s2.cacheURI;
                    s.lastModified = s2.lastModified;
                    s.etag = s2.etag;
                    s.expires = s2.expires;
                    knownUrl.add(s.url);
                } else if (s.expires == null)
                    s.expires = System.currentTimeMillis() + screenShow.slideTTL * 1000L;
                screenShowSlideDao.saveScreenShowSlide(s);
            }
            // What remains in the map are URLs no longer in the screen show; only their cached
            // content is cleared, so cached files of kept slides stay reusable.
            zurlToSlide.keySet().removeAll(knownUrl);
            for (Iterator i = zurlToSlide.values().iterator(); i.hasNext();) {
                ScreenShowSlide s = (ScreenShowSlide) i.next();
                screenShowCache.clearSlideCache(s);
            }
            // A null position or size removes the key, so load falls back to RIGHT and 40%.
            editor.putInt("screenshow.config.ttl", screenShow.configTTL);
            editor.putInt("screenshow.slide.ttl", screenShow.slideTTL);
            if (screenShow.position != null)
                editor.putString("screenshow.position", screenShow.position.name());
            else
                editor.remove("screenshow.position");
            if (screenShow.size != null)
                editor.putString("screenshow.size", screenShow.size);
            else
                editor.remove("screenshow.size");
        }
        // commit writes synchronously before the cache is cleared, so a following getConfiguration
        // reads the new values.
        editor.commit();
        cachedConfiguration = null;
    }

    /**
     * Last loaded configuration, read and written only inside synchronized methods. It stays null
     * while loading returns null, so each getConfiguration call tries again until setup is
     * complete.
     */
    private DeviceConfiguration cachedConfiguration = null;

    @Override
    public NumberFormat getNumberFormat() {
        // Uses the default locale's decimal symbol but no grouping, so 1234.5 formats as 1234.5 in
        // an English locale instead of 1,234.5.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setGroupingUsed(false);
        return nf;
    }

    /***
     * indicates if the device configuration has been set up yet
     * 
     * @return true if it is setup
     */
    @Override
    public synchronized boolean isEnabled() {
        // store.number is written only by saveConfiguration, and only when the configuration has a
        // Pos.
        return getPreferences().getLong("store.number", -1) != -1;
    }

    /**
     * Loads lazily on first use and returns the same object until saveConfiguration clears it;
     * callers share this instance, so changes made to it are seen by all of them.
     */
    @Override
    public synchronized DeviceConfiguration getConfiguration() {
        if (cachedConfiguration == null)
            cachedConfiguration = loadDeviceConfiguration();
        return cachedConfiguration;
    }

    @Override
    public DateFormat getTimeFormat() {
    	// Built per call like getDateFormat, with the long time pattern.
    	return new SimpleDateFormat(context.getString(R.string.dateFormat_time_long));
    }

    @Override
    public DateFormat getDateTimeFormat() {
    	// Built per call with the long date-time pattern.
    	return new SimpleDateFormat(context.getString(R.string.dateFormat_datetime_long));
    }

    @Override
    public DateFormat getShortDateFormat() {
    	// Built from the short time pattern resource.
    	return new SimpleDateFormat(context.getString(R.string.dateFormat_time_short));
    }


    /**
     * Reads versionName of the running package and falls back to unknown if the package lookup
     * fails; loadDeviceConfiguration stores the result on each configuration it builds.
     */
    public String getSoftwareVersion(){
    	PackageManager manager = context.getPackageManager();
        PackageInfo info;
		String version="unknown";
		try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (NameNotFoundException e) {
			logger.error("Package manager not found ",e);
		}
    	return version;
    }
}
