/*
 * Groups the choices offered for one assortment clarification, which is identified by a request
 * code, a name and a start and end id. The constructor starts an empty list that addChoice fills.
 * Callers read the list only through a read-only view. An optional parent clarification links this
 * request to an enclosing request and that request's choices.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.entity.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.money.BigMoney;

/**
 * Assortment clarification request with its choices.
 */
public class AssortmentClarificationRequest
{
  private String requestCode;
  private String requestName;
  private long startId;
  private long endId;
  private ComboSaleState.AssortmentClarification clarification;
  private List choices;

  /**
   * Create a new AssortmentClarificationRequest, use addChoice to create contents.
   */
  AssortmentClarificationRequest(String requestCode, String requestName, long startId, long endId, ComboSaleState.AssortmentClarification clarification)
  {
    this.requestCode = requestCode;
    this.requestName = requestName;
    this.startId = startId;
    this.endId = endId;
    this.clarification = clarification;
    choices = new ArrayList();
  }

  void addChoice(long sequenceNumber, Product product, BigMoney price, boolean selected)
  {
    choices.add(new AssortmentChoice(sequenceNumber, product, price, selected));
  }

  public long getStartId()
  {
    return startId;
  }

  public String getRequestName()
  {
    return requestName;
  }

  public List getChoices()
  {
    // This is a read-only view, not a copy, so choices added later with addChoice show up in it.
    return Collections.unmodifiableList(choices);
  }

  public long getEndId()
  {
    return endId;
  }

  public String getRequestCode()
  {
    return requestCode;
  }

  public AssortmentClarificationRequest getParentRequest()
  {
    // Both parent accessors return null when the constructor got no clarification, which marks a
    // top-level request.
    return clarification != null ? clarification.getRequest() : null;
  }

  public List getParentChoices()
  {
    return clarification != null ? clarification.getChoices() : null;
  }
}
