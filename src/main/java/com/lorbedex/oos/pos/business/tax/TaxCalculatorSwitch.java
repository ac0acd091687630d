/*
 * Implements TaxCalculator by forwarding every call to a country-specific calculator. Each method
 * first calls selectCalculator, which reads the country from the current engine configuration. For
 * DE it returns the injected German calculator, and any other country makes the call fail with an
 * IllegalStateException. The country is read again on every call, so nothing is cached here, and
 * both injected fields must be set before use.
 */
package com.lorbedex.oos.pos.business.tax;

import com.lorbedex.oos.common.types.Country;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.entity.SalesType;
import com.lorbedex.oos.pos.entity.Tax;
import com.lorbedex.oos.pos.entity.TransactionData;
import com.lorbedex.oos.pos.entity.TransactionFooter;
import com.lorbedex.oos.pos.entity.TransactionLine;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.money.BigMoney;

/**
 * Simply a mapper to select the tax calculator for the configured country...
 */
@Singleton
public class TaxCalculatorSwitch implements TaxCalculator {
	@Inject ConfigManager configManager;
	
	/**
	 * The only calculator the switch can return. It is injected whatever country is configured.
	 */
	@Inject GermanTaxCalculator germanCalculator;
	
	/**
	 * Reads the country anew on each call. A null country fails in the switch with a
	 * NullPointerException rather than the IllegalStateException below.
	 */
	private TaxCalculator selectCalculator() {
		Country country = configManager.getPosEngineConfiguration().country;
		
		switch (country) {
		case DE: return this.germanCalculator;
		
		default:
			throw new IllegalStateException("There is no tax calculator for country "+country);
		}
	}
	
	@Override
	public void resetFooter(TransactionFooter txFooter) {
		selectCalculator().resetFooter(txFooter);
	}

	@Override
	public void applyTaxes(TransactionData txData) {
		selectCalculator().applyTaxes(txData);
	}

	@Override
	public Map<BigDecimal, BigMoney> getTaxGrossByRate(TransactionData txData) {
		return selectCalculator().getTaxGrossByRate(txData);
	}

	@Override
	public void negateFooter(TransactionFooter posFooter,
			TransactionFooter simiValues) {
		selectCalculator().negateFooter(posFooter, simiValues);
	}

	@Override
	public BigDecimal getTaxRate(Tax tax, SalesType salesType) {
		return selectCalculator().getTaxRate(tax, salesType);
	}

	@Override
	public int getScale() {
		// Even this plain getter goes through the country check, so it throws for an unsupported
		// country.
		return selectCalculator().getScale();
	}

	@Override
	public void splitPartPrices(TransactionLine txLine, List<TransactionLine> parts) {
		selectCalculator().splitPartPrices(txLine, parts);		
	}

	@Override
	public BigMoney sumGrossPrices(List<TransactionLine> lines) {
		return selectCalculator().sumGrossPrices(lines);
	}

	@Override
	public RoundingMode getRoundingMode() {
		return selectCalculator().getRoundingMode();
	}

	@Override
	public BigMoney sumNetPrices(List<TransactionLine> lines) {
		return selectCalculator().sumNetPrices(lines);
	}

	@Override
	public boolean hasTaxBasePrice(long idProduct) {
		return selectCalculator().hasTaxBasePrice(idProduct);
	}
}
