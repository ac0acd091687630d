package com.lorbedex.oos.pos.app.payment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.salereport.PrintReportsTest;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.printer.PrinterServer;

@RunWith(RobolectricTestRunner.class)
public class OpenDrawerTest {

	/** A cash sale paid at once kicks the drawer on the receipt printer's drawer port. */
	@Test
	public void cashSaleOpensTheDrawer() throws IOException {
		PrinterServer printer = PosTestSupport.startPrinter(19100);
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		Activity sale = PosTestSupport.startApp();
		PrintReportsTest.tap(sale, "Kaffee");
		sale.findViewById(R.id.payimmediate_button).performClick();
		PosTestSupport.waitFor(() -> printer.getDrawerPulses() == 1, 10000);
		assertEquals("[DRAWER pin 2]\n", PrinterServer.decode(printer.getJobs().get(0)));
		printer.stop();
	}
}
