/*
 * Static entry points that start printer and cash drawer tasks, plus a converter from a bitmap to
 * printer bits. Each start method builds one PosAsyncTask with the application instance as its
 * context. It attaches a TaskListener where the method takes one, and starts the task through
 * executeTask. Callers therefore return at once and learn the outcome only through the listener or
 * the task's own feedback.
 */
package com.lorbedex.oos.pos.app.payment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.kitchen.PrintCourseCalledTicketTask;
import com.lorbedex.oos.pos.app.kitchen.PrintKitchenTicketsTask;
import com.lorbedex.oos.pos.app.sale.PrintOpenPositionsTask;
import com.lorbedex.oos.pos.app.sale.PrintPlainTask;
import com.lorbedex.oos.pos.app.sale.PrintProductInfoTask;
import com.lorbedex.oos.pos.app.salereport.PrintSaleReportTask;
import com.lorbedex.oos.pos.app.salereport.PrintWaiterReportTask;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.OnlineAccountCharge;
import com.lorbedex.oos.pos.business.engine.ProductReport;
import com.lorbedex.oos.pos.business.peripheral.PlainPrintable;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public abstract class PrinterHelper {
    private static PosApplication getApplication() {
        return PosApplication.getInstance();
    }

    /**
     * THREAD_POOL_EXECUTOR lets tasks run concurrently instead of queuing on AsyncTask's default
     * serial executor, so a slow print job does not hold back the next task.
     */
    private static void executeTask(PosAsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Packs each pixel row into bits, most significant bit first, where 1 means print, and pads
     * every row to a whole byte, giving height times ceil(width / 8) bytes. A 10-pixel row gives
     * two bytes: pixels 0 to 7 fill the first byte, pixels 8 and 9 land in bits 7 and 6 of the
     * second, and its other six bits stay 0. Alpha is ignored, so a fully transparent pixel with
     * zero colour channels prints black.
     */
    public static ByteArrayOutputStream toMonochromeBytes(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        for (int y = 0; y < bitmap.getHeight(); ++y) {
            int byteCount = 0;
            int aByte = 0;
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                final int pixel = bitmap.getPixel(x, y);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                // every pixel that is not close to white is printed black
                boolean doPrint = !(red >= 200 && green >= 200 && blue >= 200);
                // byteCount is the number of bits already placed in the current byte, so the first
                // pixel of a byte goes to bit 7 and the eighth goes to bit 0.
                int currBit = 7 - byteCount++;
                aByte |= ((doPrint ? 1 : 0) << (currBit));
                if (byteCount == 8) {
                    os.write(aByte);
                    byteCount = 0;
                    aByte = 0;
                }
            }
            // flush the rest to byte border
            if ((byteCount) > 0) {
                os.write(aByte);
            }
        }
        return os;
    }

    public static void openDrawer() {
        PosAsyncTask task = new OpenDrawerTask(System.currentTimeMillis(), getApplication());
        executeTask(task);
    }

    /**
     * showPaymentInfo is false for a plain reprint and true for the expenses receipt in
     * RePrintBillActivity.
     */
    public static void printBill(long billId, boolean showPaymentInfo) {
        PosAsyncTask task = new PrintBillTask(billId, showPaymentInfo, getApplication());
        executeTask(task);
    }

    public static void printCashierReport(Map reportParams, TaskListener taskListener) {
        PrintCashierReportTask task = new PrintCashierReportTask(reportParams, getApplication());
        task.setTaskListener(taskListener);
        executeTask(task);
    }

    public static void printCourseCalledTicket(long billId, int courseId, int amountDishes) {
        PosAsyncTask task = new PrintCourseCalledTicketTask(billId, courseId, amountDishes, getApplication());
        executeTask(task);
    }

    public static void printKitchenTickets(long billId, Integer courseId) {
        PrintKitchenTicketsTask task = new PrintKitchenTicketsTask(billId, courseId, getApplication());
        executeTask(task);
    }

    public static void printChargeOnlineAccount(OnlineAccountCharge charge) {
        PrintChargeOnlineAccountTask task = new PrintChargeOnlineAccountTask(charge, getApplication());
        executeTask(task);
    }

    public static void printOpenPositions(Bill bill) {
        PrintOpenPositionsTask task = new PrintOpenPositionsTask(bill, getApplication());
        executeTask(task);
    }

    public static void printPlain(PlainPrintable plainPrintable) {
        PrintPlainTask task = new PrintPlainTask(plainPrintable, getApplication());
        executeTask(task);
    }

    public static void printEmptyCashierReport(TaskListener taskListener) {
        PrintCashierReportTask task = new PrintCashierReportTask(null, getApplication());
        task.setTaskListener(taskListener);
        executeTask(task);
    }

    public static void printProductInfo(ProductReport product) {
        PrintProductInfoTask task = new PrintProductInfoTask(product, getApplication());
        executeTask(task);
    }


    public static void printSaleReport() {
        PrintSaleReportTask task = new PrintSaleReportTask(getApplication());
        executeTask(task);
    }

    public static void printWaiterReport() {
        PrintWaiterReportTask task = new PrintWaiterReportTask(getApplication());
        executeTask(task);
    }

}
