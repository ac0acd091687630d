/*
 * Computes German VAT figures for a point-of-sale transaction and writes them into its footer.
 * applyTaxes runs collectTaxes, which adds each line's gross amount into a TaxKeeper keyed by tax
 * rate. A line with parts has its gross spread over the parts in proportion to each part product's
 * tax base price, and each share is booked under the part's own rate. The rates then go, in
 * first-seen order, into footer slots one to six; tax is taken out of each gross as gross × rate /
 * (100 + rate), and the discount, gross and net totals are set from line sums. Products, PLUs,
 * currency and decimal places all come from the injected ConfigManager.
 */
package com.lorbedex.oos.pos.business.tax;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.entity.AssortmentProduct;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.entity.Product;
import com.lorbedex.oos.pos.entity.ProductPart;
import com.lorbedex.oos.pos.entity.SalesType;
import com.lorbedex.oos.pos.entity.Tax;
import com.lorbedex.oos.pos.entity.TransactionData;
import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.entity.TransactionLine;
import com.lorbedex.oos.pos.entity.config.PosEngineConfiguration;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.money.BigMoney;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ein deutscher Steuerkalkulator.
 * 
 * Rundungsregelungen (wichtig!): 
 * <ul>
 * <li> Summen und Einzelpreise werden generell nach kaufmaennischen Regeln gerundet.</li>
 * </ul>
 * 
 */
@Singleton
public class GermanTaxCalculator implements TaxCalculator {
	private static final Logger logger = LoggerFactory.getLogger(GermanTaxCalculator.class);
	
	/**
	 * Set by field injection after construction. getTaxRate, getScale and getRoundingMode are the
	 * only public methods that never touch it.
	 */
	@Inject ConfigManager configManager;  //den Config-Manager nutzen wir, um Produkte, PLUs und die Konfiguration zu laden
	private int scale = 5;  //die anzahl der nachkommastellen, die wir fuer Teilsummen zulassen
	private RoundingMode roundingMode = RoundingMode.HALF_UP;   //wie wird gerundet (kaufmaennisch)
	
	/**
	 * Takes no arguments so the injector can create the object; configManager is only filled
	 * afterwards, so it must not be used here.
	 */
	public GermanTaxCalculator() {
	}
	
	/**
	 * Summiere die Brutto-Preise der uebergebenen Parts und der als Parameter mitgegebenen Position. 
	 * @param thisLine Der Einzelposten, zu dem die Parts gehoeren
	 * @param parts Die ermittelten Parts
	 * @return Brutto-Summe ueber alle Parts inkl. Einzelposten
	 */
	private BigMoney sumGrossOfLines(TransactionLine thisLine, List<TransactionLine> parts) {
		// The header line's price must be non-null and is widened to 5 decimals. withScale without
		// a rounding mode throws if price × quantity has more decimals than that. Part lines
		// without a gross price add nothing. Example: header 9.90 × 2 = 19.80000, plus a part at
		// 0.50 × 2 gives 20.80000.
		BigMoney gross = thisLine.getPriceGross().multipliedBy(thisLine.quantity).withScale(scale);
		
		for (TransactionLine part: parts) {
			if (part.getPriceGross() != null) {
				BigMoney thisLineGross = part.getPriceGross().multipliedBy(part.quantity);
				gross = gross.plus(thisLineGross);
			}
		}
		
		return gross;
	}
	
	/**
	 * Summiert die Tax-Base-Preise (jeweils mit der Menge multipliziert) ueber alle Parts. 
	 * Fehlt ein Produkt oder hat es keinen Tax-Base-Preis, wird eine IllegalStateException geworfen.
	 * @param parts eine Liste der Parts
	 * @return die Summe der zugehoerigen TaxBasePrices
	 */
	private BigMoney sumTaxBasePrices(List<TransactionLine> parts) {		
		// Starts from zero in the configured currency at 5 decimals. Example: parts with base
		// prices 3.00 × 1 and 1.00 × 1 give 4.00000, which shareOfTotal then uses as its divisor.
		BigMoney taxBasePriceSum = BigMoney.zero(configManager.getPosEngineConfiguration().currencyUnit, scale);		
		
		for (TransactionLine part: parts) {
			Product p = configManager.findProduct(part.productId);
			if (p == null)
				throw new IllegalStateException("There is no product with id "+part.productId+"!");
			
			if (!p.hasNonZeroTaxBasePrice())
				throw new IllegalStateException("Product with id "+part.productId+" does not have a tax base price!");
				
			BigMoney tax = p.getTaxBasePrice().multipliedBy(part.quantity);
			taxBasePriceSum = taxBasePriceSum.plus(tax);
		}
		
		return taxBasePriceSum;
	}
	
	/**
	 * Summiert alle Rabatte ueberhaupt.
	 * @param lines ALLE Transaktions-Lines
	 * @return die Summe aller Rabatte als positive Zahl
	 */
	private BigMoney sumDiscounts(List<TransactionLine> lines) {
		// The price of each discount line is negated before it is multiplied by the quantity, so a
		// line priced -2.00 with quantity 1 adds 2.00. Lines that are not discounts are ignored.
		// The total is rounded HALF_UP to the configured number of decimal places.
		PosEngineConfiguration peConfig = configManager.getPosEngineConfiguration();
		
		BigMoney discount = configManager.getPosEngineConfiguration().zero();
		for (TransactionLine l: lines) {
			if (l.isForDiscount()) {
				BigMoney posDiscount = l.getPriceGross().negated().multipliedBy(l.quantity);
				discount = discount.plus(posDiscount);
			}
		}
		
		return discount.withScale(peConfig.numberOfDecimalPlaces, roundingMode);
	}
	
	/**
	 * Builds the per-rate gross totals used by both applyTaxes and getTaxGrossByRate. With
	 * includeDiscountablesOnly set, a PLU line is dropped when its PLU is found and marked not
	 * discountable; a PLU that cannot be found is kept.
	 */
	private TaxKeeper collectTaxes(TransactionData tx, boolean includeDiscountablesOnly) {
		TaxKeeper taxGross = new TaxKeeper();
		for (TransactionLine txLine: tx.getTransactionLines()) {				
			if (includeDiscountablesOnly && txLine.isForPLU()) {
				PLU plu = configManager.findPluByCode(txLine.pluNumber);			
				if (plu!=null && !plu.isDiscountable())
					continue;
			}			
			
			if (txLine.isForComboPart())
				continue;  //we sum the whole combo (rather than the parts)
			
			//dann holen wir uns alle Parts dieser Position
			List<TransactionLine> parts = tx.getTransactionLines(txLine);
				
			if (parts.isEmpty()) {  
				//einfacher Fall: keine Parts
				BigMoney brutto = txLine.getPriceGross().multipliedBy(txLine.quantity);  //der Brutto-Preis ist mit der Quantity noch NICHT multipliziert!
				taxGross.addAmount(txLine.taxRate, brutto);			
			} else {
				//harter Fall: Parts, ja!
				BigMoney allGross = sumGrossOfLines(txLine, parts);
				//wir benoetigen nun noch die Summe aller taxBasePrices (fuer alle Parts), um prozentual verteilen zu koennen
				BigMoney taxPriceSum = sumTaxBasePrices(parts);
				
				for (TransactionLine part: parts) {
					BigMoney partBrutto = shareOfTotal(allGross, taxPriceSum, part);
					// shareOfTotal uses the absolute quantity, so the sign is restored here. A
					// part with quantity -1 and a share of 2.50 is booked as -2.50, and a quantity
					// of zero books zero.
					partBrutto = partBrutto.multipliedBy(Math.signum(part.quantity));  //falls quantity negativ ist, sind zurueckgekaufte Artikel gemeint
					taxGross.addAmount(part.taxRate, partBrutto);
				}				
			}
		}
		
		return taxGross;
	}
	
	/**
	 * Computes allGross × (this part's tax base price × |quantity|) / taxPriceSum. It keeps
	 * allGross's scale and rounds HALF_UP at both steps. Example: allGross 10.00000 and a base
	 * price of 3.00 with quantity 2 give a weight of 6.00; with taxPriceSum 8.00 the share is
	 * 7.50000. The product lookup depends on sumTaxBasePrices having already rejected missing
	 * products.
	 */
	private BigMoney shareOfTotal(BigMoney allGross, BigMoney taxPriceSum, TransactionLine part) {
		BigDecimal partProfitRate = configManager.findProduct(part.productId).getTaxBasePrice().multipliedBy(Math.abs(part.quantity)).getAmount();
		
		return allGross.multiplyRetainScale(partProfitRate, roundingMode).dividedBy(taxPriceSum.getAmount(), roundingMode);
	}
	
	/**
	 * Ermittelt den Steueranteil von der hier als Parameter uebergebenen Brutto-Summe.
	 * Die Rate ist in Prozent angegeben!
	 * @param gross Brutto-Summe
	 * @param rate ein Steuersatz in Prozent (z.B. 19 fuer 19%)
	 * @return Steueranteil
	 */
	private BigMoney extractTax(BigMoney gross, BigDecimal rate) {
		// multipliedBy adds the scales of gross and rate, and dividedBy keeps that scale. The
		// quotient is therefore rounded HALF_UP at the gross's decimals plus the rate's decimals,
		// and only then widened to 5 decimals. Example: 11.90 at rate 19 gives 226.10 / 119 =
		// 1.90, stored as 1.90000; 10.00 at rate 7 gives 70.00 / 107 ≈ 0.654, which rounds to
		// 0.65.
		BigMoney tax = gross.multipliedBy(rate).dividedBy(rate.add(new BigDecimal("100")), roundingMode).withScale(scale, roundingMode);
		return tax;
	}
	
	@Override 
	public void resetFooter(TransactionFooter txFooter) {
		// Sets the discount, gross and net totals and the first three tax slots to the configured
		// zero. The tax rate fields and tax slots four to six are left as they are.
		BigMoney zero = configManager.getPosEngineConfiguration().zero();  //Summen zuruecksetzen
		txFooter.setDiscountGross(zero);
		txFooter.setAmountGross(zero);
		txFooter.setAmountNet(zero);
		txFooter.setTax1Tax(zero);
		txFooter.setTax1Gross(zero);
		txFooter.setTax1Net(zero);
		txFooter.setTax2Tax(zero);
		txFooter.setTax2Gross(zero);
		txFooter.setTax2Net(zero);
		txFooter.setTax3Tax(zero);
		txFooter.setTax3Gross(zero);
		txFooter.setTax3Net(zero);
	}

	@Override
	public void applyTaxes(TransactionData tx) {		
		// Uses every line, including non-discountable PLUs; getTaxGrossByRate leaves those out.
		TaxKeeper taxGrossByRate = collectTaxes(tx, false);
		
		//summiere die Steuern ueberhaupt (default Zero-Summen, so dass die Formel geht)
		PosEngineConfiguration peConfig = configManager.getPosEngineConfiguration();
		TransactionFooter txFooter = tx.txFooter;
		
		// Tax and net values are kept at 5 decimals. The gross of an unused slot gets the
		// configured display decimals instead.
		BigMoney zeroMoney = BigMoney.zero(peConfig.currencyUnit, scale);
		BigMoney zeroGross = zeroMoney.withScale(peConfig.numberOfDecimalPlaces, RoundingMode.HALF_UP);
		BigMoney tax = zeroMoney;   //am Ende wird der komplette Steuerbetrag ermittelt
		
		// Each slot follows the same pattern. The rate at position i in first-seen order goes to
		// slot i + 1, and its gross is rounded HALF_UP to the configured decimals before the tax
		// is taken out. Net is that gross at 5 decimals minus the tax. Example: 11.904 at rate 19
		// gives gross 11.90, tax 1.90000 and net 10.00000. A slot with no rate gets zeros but
		// keeps its previous rate field.
		if (taxGrossByRate.getTaxCount() > 0) {
			BigDecimal rate = taxGrossByRate.getRateAt(0);
			BigMoney gross = taxGrossByRate.getAmountAt(0).withScale(peConfig.numberOfDecimalPlaces, RoundingMode.HALF_UP);
			BigMoney thisTax = extractTax(gross, rate);
			txFooter.tax1Rate = rate;
		
			txFooter.setTax1Gross(gross);
			txFooter.setTax1Tax(thisTax);
			txFooter.setTax1Net(gross.withScale(scale).minus(thisTax));
			tax = tax.plus(thisTax);
		} else {
			txFooter.setTax1Tax(zeroMoney);
			txFooter.setTax1Gross(zeroGross);
			txFooter.setTax1Net(zeroMoney);
		}
		
		if (taxGrossByRate.getTaxCount() > 1) {
			BigDecimal rate = taxGrossByRate.getRateAt(1);
			BigMoney gross = taxGrossByRate.getAmountAt(1).withScale(peConfig.numberOfDecimalPlaces, RoundingMode.HALF_UP);
			BigMoney thisTax = extractTax(gross, rate);
			txFooter.tax2Rate = rate;

			txFooter.setTax2Gross(gross);
			txFooter.setTax2Tax(thisTax);
			txFooter.setTax2Net(gross.withScale(scale).minus(thisTax));
			tax = tax.plus(thisTax);
		} else {
			txFooter.setTax2Tax(zeroMoney);
			txFooter.setTax2Gross(zeroGross);
			txFooter.setTax2Net(zeroMoney);
		}
		
		if (taxGrossByRate.getTaxCount() > 2) {
			BigDecimal rate = taxGrossByRate.getRateAt(2);
			BigMoney gross = taxGrossByRate.getAmountAt(2).withScale(peConfig.numberOfDecimalPlaces, RoundingMode.HALF_UP);
			BigMoney thisTax = extractTax(gross, rate);
			txFooter.tax3Rate = rate;

			txFooter.setTax3Gross(gross);
			txFooter.setTax3Tax(thisTax);
			txFooter.setTax3Net(gross.withScale(scale).minus(thisTax));
			tax = tax.plus(thisTax);
		} else {
			txFooter.setTax3Tax(zeroMoney);
			txFooter.setTax3Gross(zeroGross);
			txFooter.setTax3Net(zeroMoney);
		}
		
		if (taxGrossByRate.getTaxCount() > 3) {
			BigDecimal rate = taxGrossByRate.getRateAt(3);
			BigMoney gross = taxGrossByRate.getAmountAt(3).withScale(peConfig.numberOfDecimalPlaces, RoundingMode.HALF_UP);
			BigMoney thisTax = extractTax(gross, rate);
			
			txFooter.tax4Rate = rate;
			txFooter.setTax4Gross(gross);
			txFooter.setTax4Tax(thisTax);
			txFooter.setTax4Net(gross.withScale(scale).minus(thisTax));
			tax = tax.plus(thisTax);
		} else {
			txFooter.setTax4Tax(zeroMoney);
			txFooter.setTax4Gross(zeroGross);
			txFooter.setTax4Net(zeroMoney);
		}
			
		if (taxGrossByRate.getTaxCount() > 4) {
			BigDecimal rate = taxGrossByRate.getRateAt(4);
			BigMoney gross = taxGrossByRate.getAmountAt(4).withScale(peConfig.numberOfDecimalPlaces, RoundingMode.HALF_UP);
			BigMoney thisTax = extractTax(gross, rate);
			txFooter.tax5Rate = rate;

			txFooter.setTax5Gross(gross);
			txFooter.setTax5Tax(thisTax);
			txFooter.setTax5Net(gross.withScale(scale).minus(thisTax));
			tax = tax.plus(thisTax);
		} else {
			txFooter.setTax5Tax(zeroMoney);
			txFooter.setTax5Gross(zeroGross);
			txFooter.setTax5Net(zeroMoney);
		}
		
		if (taxGrossByRate.getTaxCount() > 5) {
			BigDecimal rate = taxGrossByRate.getRateAt(5);
			BigMoney gross = taxGrossByRate.getAmountAt(5).withScale(peConfig.numberOfDecimalPlaces, RoundingMode.HALF_UP);
			BigMoney thisTax = extractTax(gross, rate);
			txFooter.tax6Rate = rate;

			txFooter.setTax6Gross(gross);
			txFooter.setTax6Tax(thisTax);
			txFooter.setTax6Net(gross.withScale(scale).minus(thisTax));
			tax = tax.plus(thisTax);
		} else {
			txFooter.setTax6Tax(zeroMoney);
			txFooter.setTax6Gross(zeroGross);
			txFooter.setTax6Net(zeroMoney);
		}
		
		// This check runs only after slots one to six are written. When it throws, the footer
		// already holds those values and the totals below are not updated.
		if (taxGrossByRate.getTaxCount() > 6)
			throw new IllegalStateException("The German tax calculator only supports up to 6 different taxes!");
		
		// The gross total comes from sumNetPrices over the raw lines, not from the rounded slot
		// grosses. Net is that total at 5 decimals minus the sum of all extracted slot taxes.
		txFooter.setDiscountGross(sumDiscounts(tx.getTransactionLines())); 
		txFooter.setAmountGross(sumNetPrices(tx.getTransactionLines()));
		txFooter.setAmountNet(txFooter.getAmountGross().withScale(scale).minus(tax));  //Netto = Brutto abzueglich aller Steuern
	}
		
	@Override
	public Map<BigDecimal, BigMoney> getTaxGrossByRate(TransactionData txData) {
		// Leaves out non-discountable PLUs. The result is a read-only view keyed by percentage
		// rate, in first-seen order, with unrounded amounts of at least 5 decimals.
		TaxKeeper taxGrossByRate = collectTaxes(txData, true);
		return taxGrossByRate.getAmounts();
	}
	
	@Override
	public void negateFooter(TransactionFooter src, TransactionFooter dest) {
		// A field that is null in the source leaves the destination unchanged. The discount is
		// copied without a sign change. The source gross also becomes the destination's cash
		// return, and a cash-given amount that is present is reset to zero. All six rates are
		// copied as they are, null included.
		if (src.getDiscountGross() != null)
			dest.setDiscountGross(src.getDiscountGross());
	
		if (src.getAmountGross() != null) {
			dest.setAmountGross(src.getAmountGross().negated());
			dest.setCashReturn(src.getAmountGross());
		}
		
		if (src.getAmountNet() != null)
			dest.setAmountNet(src.getAmountNet().negated());

		if (src.getCashGiven() != null)
			dest.setCashGiven(configManager.getPosEngineConfiguration().zero());
		
		dest.tax1Rate = src.tax1Rate;
		if (src.getTax1Tax() != null)
			dest.setTax1Tax(src.getTax1Tax().negated());
		
		if (src.getTax1Gross() != null)
			dest.setTax1Gross(src.getTax1Gross().negated());
		
		if (src.getTax1Net() != null)
			dest.setTax1Net(src.getTax1Net().negated());

		dest.tax2Rate = src.tax2Rate;
		if (src.getTax2Tax() != null)
			dest.setTax2Tax(src.getTax2Tax().negated());
		
		if (src.getTax2Gross() != null)
			dest.setTax2Gross(src.getTax2Gross().negated());
		
		if (src.getTax2Net() != null)
			dest.setTax2Net(src.getTax2Net().negated());

		dest.tax3Rate = src.tax3Rate;
		if (src.getTax3Tax() != null)
			dest.setTax3Tax(src.getTax3Tax().negated());
		
		if (src.getTax3Gross() != null)
			dest.setTax3Gross(src.getTax3Gross().negated());
		
		if (src.getTax3Net() != null)
			dest.setTax3Net(src.getTax3Net().negated());

		dest.tax4Rate = src.tax4Rate;
		if (src.getTax4Tax() != null)
			dest.setTax4Tax(src.getTax4Tax().negated());
		
		if (src.getTax4Gross() != null)
			dest.setTax4Gross(src.getTax4Gross().negated());
		
		if (src.getTax4Net() != null)
			dest.setTax4Net(src.getTax4Net().negated());
	
		dest.tax5Rate = src.tax5Rate;
		if (src.getTax5Tax() != null)
			dest.setTax5Tax(src.getTax5Tax().negated());
		
		if (src.getTax5Gross() != null)
			dest.setTax5Gross(src.getTax5Gross().negated());
		
		if (src.getTax5Net() != null)
			dest.setTax5Net(src.getTax5Net().negated());
	
		dest.tax6Rate = src.tax6Rate;
		if (src.getTax6Tax() != null)
			dest.setTax6Tax(src.getTax6Tax().negated());
		
		if (src.getTax6Gross() != null)
			dest.setTax6Gross(src.getTax6Gross().negated());
		
		if (src.getTax6Net() != null)
			dest.setTax6Net(src.getTax6Net().negated());
	}
		
	@Override
	public BigDecimal getTaxRate(Tax tax, SalesType type) {
		// IN_HOUSE picks valueR1 and TAKE_AWAY picks valueR2; any other type, null included,
		// throws.
		if (type == SalesType.IN_HOUSE)
			return tax.valueR1;
		else if (type == SalesType.TAKE_AWAY)
			return tax.valueR2;
		else
			throw new IllegalStateException("Don't know how to handle sales type "+type);		
	}
	
	@Override
	public int getScale() {
		return scale;
	}
	
	@Override
	public void splitPartPrices(TransactionLine txLine, List<TransactionLine> parts) {
		// Uses the same proportional split as collectTaxes but stores the results on each part
		// instead of summing them. Tax is extracted with the part's own rate, and net is gross
		// minus tax. Here the share is not multiplied by the quantity's sign. The stored tax base
		// price is the product's unit price, not multiplied by the quantity.
		BigMoney allGross = sumGrossOfLines(txLine, parts);
		//wir benoetigen nun noch die Summe aller taxBasePrices (fuer alle Parts), um prozentual verteilen zu koennen
		BigMoney taxPriceSum = sumTaxBasePrices(parts);

		for (TransactionLine part: parts) {
			BigMoney partPriceGross = shareOfTotal(allGross, taxPriceSum, part);
			BigMoney partPriceTax = extractTax(partPriceGross, part.taxRate);
			BigMoney partPriceNet = partPriceGross.minus(partPriceTax);
			
			part.setPartTaxBasePrice(configManager.findProduct(part.productId).getTaxBasePrice());  //keine Rundung
			part.setPartPriceGross(partPriceGross);
			part.setPartPriceTax(partPriceTax);
			part.setPartPriceNet(partPriceNet);
		}
	}
	
	@Override
	public BigMoney sumGrossPrices(List<TransactionLine> lines) {
		// Discount lines are included, so a negative discount price lowers the sum. Lines without
		// a price are skipped, and so are PLU lines whose PLU is found and not discountable. No
		// rounding is applied.
		BigMoney sum = configManager.getPosEngineConfiguration().zero();
		
		for (TransactionLine l: lines) {
			if (l.getPriceGross() == null) //ueberspringe die Komponenten, die keinen Preis haben
				continue;
			
			if (l.isForPLU()) {
				PLU plu = configManager.findPluByCode(l.pluNumber);
				if (plu!=null && !plu.isDiscountable())
					continue;
			}
			
			sum = sum.plus(l.getPriceGross().multipliedBy(l.quantity));
		}
		
		return sum;
	}
	
	@Override
	public RoundingMode getRoundingMode() {
		return roundingMode;
	}
	
	@Override
	public BigMoney sumNetPrices(List<TransactionLine> lines) {
		// Returns a gross total: the price times quantity of every priced line except discounts,
		// less the discount sum. Non-discountable PLUs are included. Example: 5.00 × 2 and 3.00 ×
		// 1 with a discount line of -1.00 give 13.00 - 1.00 = 12.00.
		BigMoney sum = configManager.getPosEngineConfiguration().zero();
		
		for (TransactionLine l: lines) {
			if (l.isForDiscount() || l.getPriceGross() == null) //ueberspringe die Rabatte (und Komponenten, die keinen Preis haben)
				continue;
			
			sum = sum.plus(l.getPriceGross().multipliedBy(l.quantity));
		}

		//und zum Schluss noch alle Rabatte abziehen
		sum = sum.minus(sumDiscounts(lines));
		
		return sum;		
	}

	@Override
	public boolean hasTaxBasePrice(long pluId) {
		// Looks the PLU up by id. A product that is not a combo counts as having a base price
		// without any check. For a combo, every product part, and every product of every
		// assortment part, needs a non-zero tax base price. The first product without one logs a
		// warning and returns false, and any other part type throws.
		PLU plu = configManager.findPlu(pluId);
		if (plu == null)
			return false;
		
		if (!plu.product.isCombo())
			return true;

		//bei combos muessen alle parts untersucht werden
		for (ProductPart part: plu.product.parts) {			
			if (part.type == ProductPart.ProductPartType.PRODUCT) {				
				if (!part.product.hasNonZeroTaxBasePrice()) {
					logger.warn("Product (id="+plu.product.id+") has product part with referenced product (id="+part.product.id+") that does not have a tax base price!");
					return false;
				}
			} else if (part.type == ProductPart.ProductPartType.ASSORTMENT) {
				//iteriere alle referenzierten produkte 
				for (AssortmentProduct product: part.assortment.assortmentProducts) {
					if (!product.product.hasNonZeroTaxBasePrice()) {
						logger.warn("Product (id="+plu.product.id+") has assortment product part (assortment id = "+part.assortment.id+") with referenced product (id="+product.product.id+") that does not have a tax base price!");
						return false;
					}
				}
			} else {
				throw new IllegalStateException("Cannot handle product part type "+part.type);
			}
		}
		
		return true;
	}
	
	/**
	 * Hilfsklasse, die die Referenz zwischen Steuersatz und Summen haelt.
	 */
	private class TaxKeeper {
		/**
		 * Insertion order fixes the footer slot numbering. Keys are BigDecimal compared with
		 * equals, so 19 and 19.0 would land in separate entries.
		 */
		private Map<BigDecimal, BigMoney> taxGrossByRate = new LinkedHashMap<BigDecimal, BigMoney>();

		/**
		 * The first amount for a rate starts from zero at 5 decimals in the configured currency,
		 * so every stored total has at least that scale.
		 */
		private void addAmount(BigDecimal rate, BigMoney partBrutto) {
			BigMoney bm = taxGrossByRate.get(rate);
			bm = bm==null ? BigMoney.zero(configManager.getPosEngineConfiguration().currencyUnit, scale) : bm;
			bm = bm.plus(partBrutto);
			
			taxGrossByRate.put(rate, bm);
		}

		private Map<BigDecimal, BigMoney> getAmounts() {
			return Collections.unmodifiableMap(taxGrossByRate);
		}
		
		/**
		 * Copies the values into a new list on each call. The index must be below getTaxCount or
		 * get throws, which is why applyTaxes checks the count first.
		 */
		private BigMoney getAmountAt(int index) {
			return new ArrayList<BigMoney>(taxGrossByRate.values()).get(index);
		}
		
		private BigDecimal getRateAt(int index) {
			return new ArrayList<BigDecimal>(taxGrossByRate.keySet()).get(index);
		}
		
		private int getTaxCount() {
			return taxGrossByRate.size();
		}
	}
}
