/*
 * Holds one product offered in a menu sub-assortment, with its price, a sequence number and a
 * selected flag. AssortmentClarificationRequest.addChoice creates these.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.entity.Product;

import org.joda.money.BigMoney;

/**
 * Choice within a menu sub assortment.
 */
public class AssortmentChoice
{
  private long sequenceNumber;
  private Product product;
  private BigMoney price;
  private boolean selected;

  public AssortmentChoice(long sequenceNumber, Product product, BigMoney price, boolean selected)
  {
    this.sequenceNumber = sequenceNumber;
    this.product = product;
    this.price = price;
    this.selected = selected;
  }

  public BigMoney getPrice()
  {
    return price;
  }

  Product getProduct()
  {
    return product;
  }

  public String getProductName()
  {
    // Dereferences product, so a choice built with a null product throws NullPointerException
    // here.
    return product.name;
  }
}
