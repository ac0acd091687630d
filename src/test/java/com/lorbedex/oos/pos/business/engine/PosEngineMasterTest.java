/*
 * Checks the sale rules of the PosEngine held by the sale screen of a paired counter, which must
 * be a PosEngineMaster. The tests cover prices and totals with fractional amounts and deposits,
 * quantity changes, voids and returns stored as transaction lines, line discounts, and combo sales
 * that ask for an assortment choice. @Before pairs, opens the shift and takes the engine from the
 * started sale activity, and total, position and stored read the engine's current bill and its
 * stored lines. Totals are compared as plain strings, so the scale counts: "2.20" is not "2.2".
 */
package com.lorbedex.oos.pos.business.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorbedex.oos.comm.common.MasterDataException;
import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.entity.SalesType;
import com.lorbedex.oos.pos.entity.TransactionLine;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sale rules of the engine the app builds for POS 1 (counter mode), on the stand-in's master data. */
@RunWith(RobolectricTestRunner.class)
public class PosEngineMasterTest {

	PosEngine engine;

	@Before
	public void openSaleScreen() {
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		engine = PosTestSupport.field(PosTestSupport.startApp(), PosEngine.class);
		assertTrue(engine instanceof PosEngineMaster);
	}

	String total() {
		// toPlainString keeps the amount's scale and avoids exponent notation.
		return engine.getCurrentBill().totalGross.getAmount().toPlainString();
	}

	Bill.BillPosition position(String name) {
		for (Bill.BillPosition position : engine.getCurrentBill().positions) {
			// Positions are matched by name prefix, because a returned line carries a suffix, as
			// in "Kaffee R".
			if (position.name.startsWith(name)) {
				return position;
			}
		}
		throw new AssertionError("no position " + name);
	}

	/** Sum of the quantities of the bill's stored lines of this PLU (sales, voids, returns). */
	int stored(String pluNumber) {
		int sum = 0;
		// loadTransactionLines is declared on AbstractPosEngine, hence the cast; it returns the
		// stored lines of the active bill, negative ones included.
		for (TransactionLine line : ((AbstractPosEngine) engine).loadTransactionLines(engine.getActiveBillId())) {
			// Lines of other PLUs add 0, and a return of one Kaffee adds -1.
			sum += pluNumber.equals(line.pluNumber) ? line.quantity : 0;
		}
		return sum;
	}

	@Test
	public void totalsFollowQuantitiesFractionsAndDeposits() throws Exception {
		engine.sellPluById(201);
		engine.sellPluById(202);
		engine.setPluAmount(210, new BigDecimal("0.300"));
		engine.sellPluWithSalesType(207, SalesType.TAKE_AWAY, null);
		engine.setPluAmount(211, new BigDecimal("10.00"));
		assertEquals("2.20", position("Wasser").positionPrice.getAmount().toPlainString());
		assertEquals("0.25", position("Pfand").positionPrice.getAmount().toPlainString());
		// The deposit position carries the refund flag.
		assertTrue(position("Pfand").refund);
		assertEquals("7.20", position("Bergkäse").positionPrice.getAmount().toPlainString());
		assertEquals("37.45", total());

		try {
			// An unknown PLU throws MasterDataException and leaves the total at 37.45.
			engine.sellPluById(999);
			fail("unknown PLU sold");
		} catch (MasterDataException expected) {
			assertEquals("37.45", total());
		}
	}

	@Test
	public void quantityChangesVoidsAndReturnsAreBookedAsLines() throws Exception {
		engine.sellPluById(201);
		engine.sellPluById(204);
		engine.changeLineQuantity(position("Cola").identifier, 3);
		// A negative quantity books a return, which renames the position and makes its lines sum
		// to -1.
		engine.changeLineQuantity(position("Kaffee").identifier, -1);
		assertEquals("Kaffee R", position("Kaffee").name);
		assertEquals("6.10", total());
		assertEquals(3, stored("1"));
		assertEquals(-1, stored("4"));

		engine.removeTransactionLines(position("Cola").identifier);
		// Removing the Cola lines leaves only the Kaffee return: 6.10 - 8.70 = -2.60, so the three
		// Colas cost 2.90 each.
		assertEquals("-2.60", total());
		assertEquals(0, stored("1"));

		long billId = engine.getActiveBillId();
		engine.voidBill();
		assertFalse(engine.hasActiveBill());
		// The voided bill is no longer active but can still be loaded, marked as voided.
		assertTrue(engine.loadBill(billId).hasBeenVoided);
	}

	@Test
	public void lineDiscountsLowerThePositionPrice() throws Exception {
		engine.sellPluById(201);
		engine.sellPluById(206);
		engine.changeBillPosition(position("Cola"), 10.0, "10% Cola");
		// Cola at 2.90 less 10% is 2.61, and the total of 4.11 puts the Brezel at 1.50.
		assertEquals("4.11", total());
		engine.changeBillPosition(position("Brezel"), 50.0, "50% Brezel");
		// Half off the 1.50 Brezel takes 0.75 more off: 4.11 - 0.75 = 3.36.
		assertEquals("3.36", total());
	}

	@Test
	public void comboAsksForItsAssortmentAndAddsTheSurcharge() throws Exception {
		engine.sellPluById(214);
		AssortmentClarificationRequest drink = engine.getAssortmentClarificationRequest();
		// Start and end id are both 1, and below both an empty list and a list of two are rejected
		// while the clarification stays open.
		assertEquals(1, drink.getStartId());
		assertEquals(1, drink.getEndId());
		assertEquals(3, drink.getChoices().size());
		AssortmentChoice pils = (AssortmentChoice) drink.getChoices().get(2);
		assertEquals("Pils 0,4 l", pils.getProductName());

		for (List<AssortmentChoice> wrong : List.of(Collections.<AssortmentChoice>emptyList(), List.of(pils, pils))) {
			try {
				engine.resolveAssortmentClarification(wrong);
				fail("resolved with " + wrong.size() + " choices");
			} catch (IllegalPosOperationException expected) {
				assertTrue(engine.hasOpenClarifications());
			}
		}
		// A single Pils choice resolves the combo, and the surcharge is included in the 12.40
		// total.
		engine.resolveAssortmentClarification(List.of(pils));
		assertFalse(engine.hasOpenClarifications());
		assertEquals("12.40", total());

		engine.sellPluById(214);
		assertNotNull(engine.getAssortmentClarificationRequest());
		// Cancelling a combo that still waits for its choice removes it, so the total stays at
		// 12.40.
		engine.cancelComboSale();
		assertFalse(engine.hasOpenClarifications());
		assertEquals("12.40", total());
	}
}
