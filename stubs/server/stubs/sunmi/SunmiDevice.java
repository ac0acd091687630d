package stubs.sunmi;

/*
 * STAND-IN for the services of a Sunmi POS device that the app uses, for tests under Robolectric:
 * the device maker "SUNMI" (Build.MANUFACTURER); the printer and display service
 * woyou.aidlservice.jiuiv5.IWoyouService, bound by action and package, of which the app uses the
 * customer LCD (what it shows is kept); and the built-in scanner, which broadcasts each code as
 * com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED with the extra "data".
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBuild;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class SunmiDevice extends IWoyouService.Stub {

    public static final String SCAN_ACTION = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";

    private final List<String> lcd = new CopyOnWriteArrayList<>();

    /** Makes this test's device a Sunmi device whose display service the app can bind. */
    public static SunmiDevice install(Application application) {
        ShadowBuild.setManufacturer("SUNMI");
        SunmiDevice device = new SunmiDevice();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SERVICE_PACKAGE + ".IWoyouService").setPackage(SERVICE_PACKAGE),
                new ComponentName(SERVICE_PACKAGE, SERVICE_PACKAGE + ".WoyouService"), device);
        return device;
    }

    @Override
    public void sendLcdString(String text, IInterface callback) {
        lcd.add(text);
    }

    /** What the customer LCD shows now (null before the app wrote to it). */
    public String getLcdText() {
        return lcd.isEmpty() ? null : lcd.get(lcd.size() - 1);
    }

    /** The built-in scanner read a code. */
    public void scan(Context context, String code) {
        context.sendBroadcast(new Intent(SCAN_ACTION).putExtra("data", code));
    }
}
