package com.lorbedex.oos.pos.business.tax;

import com.lorbedex.oos.pos.entity.SalesType;
import com.lorbedex.oos.pos.entity.Tax;
import com.lorbedex.oos.pos.entity.TransactionData;
import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.entity.TransactionLine;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

import org.joda.money.BigMoney;

/**
 * Hilfsmethoden zum Ermitteln der Steuer und der Summen einer Transaktion.
 */
public interface TaxCalculator {
	/**
	 * Sets the footer sums to zero. GermanTaxCalculator clears discount, amount and the first
	 * three tax groups, and leaves the rate fields as they are.
	 */
	public void resetFooter(TransactionFooter txFooter);  //die Summen auf Null setzen

	/**
	 * Wendet die Steuern auf den {@link TransactionFooter} an. Hierzu muessen die Zeilen ("Positionen") bereits vorhanden sein und korrekt sein.
	 * @param txData TransactionData for which taxes are to be determined
	 */
	public void applyTaxes(TransactionData txData);
	
	/**
	 * Gibt zurueck, wie viel auf welchen Steuersatz gezahlt werden muss. Nicht diskontierbare Artikel werden hierbei ausgelassen.
	 * @param txData TransactionData for which taxes are to be determined
	 * @return die aufsummierten Betraege pro Steuersatz (wobei MWSt = 10.0 bedeutet und nicht 0.1!!)
	 */
	public Map<BigDecimal, BigMoney> getTaxGrossByRate(TransactionData txData);
	

	/**
	 * Kehrt die Summen des Footers um und schreibt sie in den Ziel-Footer.
	 * @param posFooter Der Quell-Footer
	 * @param simiValues Der Ziel-Footer, in den die umgekehrten Summen geschrieben werden
	 */
	public void negateFooter(TransactionFooter posFooter, TransactionFooter simiValues);

	/**
	 * Liefert den Steuersatz der Tax fuer den uebergebenen Verkaufstyp.
	 * @param tax Tax, die die Steuersaetze enthaelt
	 * @param salesType der Verkaufstyp (im Haus oder ausser Haus)
	 * @return der Steuersatz in Prozent
	 */	
	public BigDecimal getTaxRate(Tax tax, SalesType salesType);
	
	/**
	 * Wieviele Nachkommanstellen werden ermittelt?
	 * @return Nachkommastellenanzahl
	 */
	public int getScale();
	
	/**
	 * Berechnet und setzt alle Preiseigenschaften bei diesen Parts (also: gross, net, tax, taxBasePrice)!
	 * @param txLine der Einzelposten, zu dem die Parts gehoeren
	 * @param parts die Liste der Parts, die aufgespaltet werden sollen
	 */
	public void splitPartPrices(TransactionLine txLine, List<TransactionLine> parts);

	/**
	 * Summiert alle GrossPrices in dieser Liste auf (Zeilen ohne Preis und nicht diskontierbare PLUs werden ausgelassen).
	 * @param lines TransactionLines bei denen die Summen zu bilden sind
	 * @return die Summe der Gross-Werte der TransactionLines
	 */
	public BigMoney sumGrossPrices(List<TransactionLine> lines);
	
	/**
	 * Rounding mode used for extracted tax and rounded sums. GermanTaxCalculator always returns
	 * HALF_UP, so 2.345 becomes 2.35 at two places. Callers that round their own derived sums with
	 * this mode stay consistent with the footer values. Through TaxCalculatorSwitch the answer
	 * depends on the configured country, and unsupported countries throw IllegalStateException
	 * instead of returning a mode.
	 */
	public RoundingMode getRoundingMode();

	/**
	 * Summiert die Brutto-Preise aller Zeilen ausser den Rabatten auf und zieht anschliessend alle Rabatte ab.
	 * @param lines Die Abrechnungszeilen, die zu summieren sind
	 * @return Die Summe
	 */
	public BigMoney sumNetPrices(List<TransactionLine> lines);

	/**
	 * Sagt, ob hinreichend viele Infos zu dieser PLU vorliegen, um korrekt TaxBasePrices berechnen zu koennen.
	 * Die TaxBasePrice wird benoetigt, um Steuern korrekt (d.h. getrennt pro Part) berechnen zu koennen.
	 * Parts sind hierbei Teile einer Combo.
	 * 
	 * Bei einem normalen (d.h. keiner Combo) Produkt wird true geliefert. Bei Combos muss jedes referenzierte Produkt
	 * aller Parts eine TaxBasePrice haben. Existiert die PLU nicht, wird false geliefert.
	 * @param idProduct die Id der PLU
	 * @return ob alle noetigen TaxBasePrices vorhanden sind
	 */
	public boolean hasTaxBasePrice(long idProduct);
}
