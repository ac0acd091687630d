/*
 * Models one sales receipt as mutable public fields: identity and shift data, totals and payment,
 * TSE signing data, and lists of positions, discounts and tax lines, plus an optional tip. The
 * lookup methods scan positions in list order and match on PLU number and sales type, and one
 * overload also narrows by course and note. The identifiers of the matching positions can be
 * folded into one TransactionLinesIdentifier. Text helpers build a debug dump, a slash-separated
 * global bill id and the semicolon-separated TSE QR payload. These helpers read the fields
 * directly, so an unset field appears as the text null.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.pos.business.peripheral.Printable;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.SalesType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.money.BigMoney;

public class Bill implements Serializable, Printable
{
  private static final long serialVersionUID = 2160163398238519439L;

  /**
   * Splits a slot number into table (all digits but the last) and party (the last digit). For
   * example, 124 gives "12/4", while 120 gives just "12" because a party digit of 0 is dropped.
   */
  public static String slotNumberToTableParty(int slotNumber)
  {
    int table = slotNumber / 10;
    int pax = slotNumber % 10;
    if (pax == 0)
    {
      return "" + table;
    } else
    {
      return table + "/" + pax;
    }
  }

  public String clientId;

  public long id;
  public Long storeNumber;
  public Long posNumber;
  public Long shiftId;
  public String cashierName;
  public String cashierEmpNo;
  public String deviceId;
  public String serviceCashierName;
  public Date timestamp;
  public Date lastModified;
  public LocalDate bookingDate;
  /**
   * Totals start as null, and toString leaves out any total that is still null.
   */
  public BigMoney totalGross = null;
  public BigMoney totalNet = null;
  public BigMoney received = null;
  public BigMoney change = null;
  public String paymentInfo;
  public PaymentType paymentType;
  public Long voidOriginalBill;
  public String voidReason;
  public String customerNameAddress;
  public Long customerNumber;
  public Date kitchenPrintedTimestamp;
  public String tseSerial;
  public Integer slotId;
  public boolean hasBeenVoided = false;
  public boolean isVoidBill = false;

  /**
   * TSE signing results, which tseQrcode concatenates in a fixed order.
   */
  public String tseProcessType;
  public String tseProcessData;
  public Long tseTxNo;
  public String tseStartTime;
  public String tseEndTime;
  public String tseSig;
  public String tsePubKey;
  public String tseLogTimeFormat;
  public Long tseSigNo;
  public String tseAlgo;
  public String tseError;

  public String customerPayterminalReceipt;
  public String sellerPayterminalReceipt;

  /**
   * Line items in entry order. Each lookup below scans this list from the start, so the first
   * match wins.
   */
  public List<BillPosition> positions = new ArrayList<>();
  public List<BillDiscount> discounts = new ArrayList<>();
  public List<BillTaxLine> taxLines = new ArrayList<>();
  /**
   * Null when the bill has no tip, in which case toStringAll prints a placeholder line.
   */
  public BillTip tipLine = null;

  /**
   * Package-private, so bills can be created only from inside the engine package.
   */
  Bill()
  {
  }

  /**
   * Returns the first position whose code equals the PLU number, whose sales type is the same enum
   * constant, and whose course and note equal the wanted values, where null matches only null. For
   * example, wantedCourse 2 does not match a position whose course is null. Returns null when
   * nothing matches.
   */
  public BillPosition getPosition(PLU plu, SalesType salesType, Integer wantedCourse,
                                  String wantedNote)
  {
    for (BillPosition bp : positions)
    {
      if (bp.code.equals(plu.number) && bp.salesType == salesType)
      {
        if ((bp.course == null ? wantedCourse == null : bp.course.equals(wantedCourse)) && (bp.note == null ? wantedNote == null : bp.note.equals(wantedNote)))
        {
          return bp;
        }
      }
    }
    return null;
  }

  /**
   * Matches on code and sales type only, ignoring course and note, so it returns the first such
   * position whatever its course. Returns null if none matches.
   */
  public BillPosition getPosition(PLU plu, SalesType salesType)
  {
    for (BillPosition bp : positions)
    {
      if (bp.code.equals(plu.number) && bp.salesType == salesType)
      {
        return bp;
      }
    }
    return null;
  }

  /**
   * Starts from an empty identifier, and for each position matching PLU number and sales type it
   * builds a new identifier from the running one and that position's identifier, in list order.
   * With no match the empty identifier comes back, never null.
   */
  public TransactionLinesIdentifier getTransactionLinesIdentifierByPlu(PLU plu,
                                                                       SalesType salesType)
  {
    TransactionLinesIdentifier id = new TransactionLinesIdentifier();
    for (BillPosition bp : positions)
    {
      if (bp.code.equals(plu.number) && bp.salesType == salesType)
      {
        id = new TransactionLinesIdentifier(id, bp.identifier);
      }
    }
    return id;
  }

  /**
   * Same folding as the overload above, but it matches on PLU number alone, so positions of every
   * sales type are collected.
   */
  public TransactionLinesIdentifier getTransactionLinesIdentifierByPlu(PLU plu)
  {
    TransactionLinesIdentifier id = new TransactionLinesIdentifier();
    for (BillPosition bp : positions)
    {
      if (bp.code.equals(plu.number))
      {
        id = new TransactionLinesIdentifier(id, bp.identifier);
      }
    }
    return id;
  }

  /**
   * Joins the given bill id, store, POS, compact booking date, shift and this bill's id with
   * slashes. For example, billId 7, store 3, POS 1, shift 5 and id 42 give "7/3/1/<date>/5/42".
   * bookingDate must be set, or a NullPointerException occurs.
   */
  public String globalBillId(long billId)
  {
    return "" + billId + "/" + storeNumber + "/" + posNumber + "/" + bookingDate.toCompactString() + "/" + shiftId + "/" + id;
  }

  /**
   * True as soon as two positions carry different non-zero courses, measured against the first
   * non-zero course seen. Null and 0 are skipped, so courses 0, 2, 2 give false while 2, 3 give
   * true. The null check must come first because the comparison with 0 unboxes.
   */
  public boolean hasDifferentCourses()
  {
    Integer course = null;
    for (BillPosition bp : positions)
    {
      if (bp.course != null && bp.course != 0)
      {
        if (course == null)
        {
          course = bp.course;
        } else if (!course.equals(bp.course))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Appends each total only when it is set, giving for example "Bill 42[totalGross:EUR
   * 10.00,change:EUR 0.00]".
   */
  @Override
  public String toString()
  {
    StringBuilder b = new StringBuilder("Bill ");
    b.append(id);
    b.append('[');

    if (totalGross != null)
    {
      b.append("totalGross:");
      b.append(totalGross);
    }
    if (totalNet != null)
    {
      b.append(",totalNet:");
      b.append(totalNet);
    }
    if (received != null)
    {
      b.append(",received:");
      b.append(received);
    }
    if (change != null)
    {
      b.append(",change:");
      b.append(change);
    }
    b.append(']');
    return b.toString();
  }

  /**
   * Multi-line dump: the toString header, then one line each per position, per discount, for the
   * tip or its placeholder, and per tax line. Sub-positions appear only as a count inside each
   * position line.
   */
  public String toStringAll()
  {
    StringBuilder b = new StringBuilder(toString());
    b.append("\n");
    for (BillPosition bp : positions)
    {
      b.append(bp.toString());
      b.append("\n");
    }
    for (BillDiscount bd : discounts)
    {
      b.append(bd.toString());
      b.append("\n");
    }
    b.append(tipLine != null ? tipLine.toString() : "Bill: no tipLine");
    b.append("\n");
    for (BillTaxLine btl : taxLines)
    {
      b.append(btl.toString());
      b.append("\n");
    }
    return b.toString();
  }

  /**
   * Extract the qr code data from the bill.
   *
   * @return the TSE qr code data
   */
  public String tseQrcode()
  {
    return tseQrcode(this);
  }

  /**
   * Builds the QR payload from the literal tag V0 followed by client id, process type, process
   * data, transaction number, signature counter, start time, end time, algorithm, log time format,
   * signature and public key, all joined by semicolons. Null counters become the text "null"
   * through string concatenation.
   */
  public static String tseQrcode(Bill bill)
  {
    String clientId = bill.clientId;
    String processType = bill.tseProcessType;
    String processData = bill.tseProcessData;
    String txNumber = "" + bill.tseTxNo;
    String sigNumber = "" + bill.tseSigNo;
    return "V0" + ";" + clientId + ";" + processType + ";" + processData + ";" + txNumber + ";" + sigNumber + ";" + bill.tseStartTime + ";" + bill.tseEndTime + ";" + bill.tseAlgo + ";" + bill.tseLogTimeFormat + ";" + bill.tseSig + ";" + bill.tsePubKey;
  }

  /**
   * One tax summary line with a rate identifier (blank by default), a percentage, an amount, gross
   * and net.
   */
  public static class BillTaxLine implements Serializable
  {
    private static final long serialVersionUID = 6270609708525655539L;
    public char taxIdentifier = ' ';
    public BigDecimal percentage;
    public BigMoney amount;
    public BigMoney gross;
    public BigMoney net;

    @Override
    public String toString()
    {
      return "BillTax[tax:" + taxIdentifier + ",percentage:" + percentage + ",amount:" + amount + ",gross:" + gross + ",net:" + net + "]";
    }
  }

  /**
   * Equality and hash use only the name, so two discounts with the same name but different amounts
   * are equal, and a set would keep just one of them.
   */
  public static class BillDiscount implements Serializable
  {
    private static final long serialVersionUID = 4897631582540232302L;
    public String name;
    public BigMoney discountAmount;

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (obj == null)
      {
        return false;
      }
      if (obj.getClass() != this.getClass())
      {
        return false;
      }
      BillDiscount other = (BillDiscount) obj;
      if (name == null)
      {
        if (other.name != null)
        {
          return false;
        }
      } else if (!name.equals(other.name))
      {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode()
    {
      // The prime is 391, so the hash is 391 plus the name's hash, or exactly 391 for a null name.
      final int prime = 17 * 23;
      int result = 1;
      result = prime * result + (name == null ? 0 : name.hashCode());
      return result;
    }

    @Override
    public String toString()
    {
      return "BillDiscount [name:" + name + ",discountAmount:" + discountAmount + "]";
    }
  }

  /**
   * Tip line with the same name-only equality as BillDiscount, so tipAmount plays no part in
   * equals or hashCode.
   */
  public static class BillTip implements Serializable
  {
    private static final long serialVersionUID = 48976314738874L;
    public String name;
    public BigMoney tipAmount;

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (obj == null)
      {
        return false;
      }
      if (obj.getClass() != this.getClass())
      {
        return false;
      }
      BillTip other = (BillTip) obj;
      if (name == null)
      {
        if (other.name != null)
        {
          return false;
        }
      } else if (!name.equals(other.name))
      {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode()
    {
      final int prime = 17 * 23;
      int result = 1;
      result = prime * result + (name == null ? 0 : name.hashCode());
      return result;
    }

    @Override
    public String toString()
    {
      return "BillTip [name:" + name + ",tipAmount:" + tipAmount + "]";
    }
  }

  /**
   * Line item that may contain nested subPositions, which equals compares element by element
   * through List.equals.
   */
  public static class BillPosition implements Serializable
  {
    private static final long serialVersionUID = -829771819730203119L;
    /**
     * Per-position identifier that getTransactionLinesIdentifierByPlu folds together.
     */
    public TransactionLinesIdentifier identifier;
    public boolean isCourseHeading = false;
    public boolean allowsSalesTypeChange;
    public boolean refund = false;
    public Date courseCalledTS = null;
    public Integer course = null;
    public String name;
    public String code;
    public String fractionUnit;
    public BigDecimal fractionInput;
    public Long pluId;
    public Long productId;
    public SalesType salesType;
    public BigMoney unitPrice;
    public BigMoney positionPrice;
    public BigMoney individualPrice;
    public char taxIdentifier = ' ';
    public int amount;
    public String note;
    /**
     * Starts as an empty list, and toString calls size() on it directly.
     */
    public List<BillPosition> subPositions = new ArrayList();

    /**
     * Compares name, code, fractionInput, salesType, note, course, unitPrice, taxIdentifier and
     * subPositions. The amount, the other prices, the ids, refund and the course flags and
     * timestamp are ignored.
     */
    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (obj == null)
      {
        return false;
      }
      if (obj.getClass() != this.getClass())
      {
        return false;
      }
      BillPosition other = (BillPosition) obj;
      if (name == null)
      {
        if (other.name != null)
        {
          return false;
        }
      } else if (!name.equals(other.name))
      {
        return false;
      }
      if (code == null)
      {
        if (other.code != null)
        {
          return false;
        }
      } else if (!code.equals(other.code))
      {
        return false;
      }
      if (fractionInput == null)
      {
        if (other.fractionInput != null)
        {
          return false;
        }
      } else if (!fractionInput.equals(other.fractionInput))
      {
        return false;
      }
      if (salesType == null)
      {
        if (other.salesType != null)
        {
          return false;
        }
      } else if (!salesType.equals(other.salesType))
      {
        return false;
      }
      if (note == null)
      {
        if (other.note != null)
        {
          return false;
        }
      } else if (!note.equals(other.note))
      {
        return false;
      }
      if (course == null)
      {
        if (other.course != null)
        {
          return false;
        }
      } else if (!course.equals(other.course))
      {
        return false;
      }
      if (unitPrice == null)
      {
        if (other.unitPrice != null)
        {
          return false;
        }
      } else if (!unitPrice.equals(other.unitPrice))
      {
        return false;
      }
      if (taxIdentifier != other.taxIdentifier)
      {
        return false;
      }
      if (subPositions == null)
      {
        if (other.subPositions != null)
        {
          return false;
        }
      } else if (!subPositions.equals(other.subPositions))
      {
        return false;
      }
      return true;
    }

    /**
     * Hashes a subset of the fields that equals compares, leaving out course and fractionInput, so
     * equal positions still get equal hashes. It starts at 17 and multiplies by 23 before adding
     * each field. The char taxIdentifier adds its code point, which is 32 for the default blank.
     */
    @Override
    public int hashCode()
    {
      final int prime = 23;
      int result = 17;
      result = prime * result + (name == null ? 0 : name.hashCode());
      result = prime * result + (code == null ? 0 : code.hashCode());
      result = prime * result + (salesType == null ? 0 : salesType.hashCode());
      result = prime * result + (unitPrice == null ? 0 : unitPrice.hashCode());
      result = prime * result + taxIdentifier;
      result = prime * result + (note == null ? 0 : note.hashCode());
      result = prime * result + (subPositions == null ? 0 : subPositions.hashCode());
      return result;
    }

    @Override
    public String toString()
    {
      StringBuilder b = new StringBuilder("BillPos ");
      b.append('[');
      b.append("tx lines:");
      b.append(identifier);
      b.append(",amount:");
      b.append(amount);
      b.append(",name:");
      b.append(name);
      b.append('(');
      b.append(code);
      // Shows the PLU id when present, otherwise the product id, otherwise neither.
      if (pluId != null)
      {
        b.append("#PLU");
        b.append(pluId);
      }
      else if (productId != null)
      {
        b.append("#PROD");
        b.append(productId);
      }
      b.append(')');
      b.append(",salesType:");
      b.append(salesType);
      b.append(",unitPrice:");
      b.append(unitPrice);
      b.append(",positionPrice:");
      b.append(positionPrice);
      b.append(",individualPrice:");
      b.append(individualPrice);
      b.append(",tax:");
      b.append(taxIdentifier);
      b.append(",note:");
      b.append(note);
      b.append(",subPositions:");
      // Prints only the number of sub-positions, not their contents.
      b.append(subPositions.size());
      b.append(']');
      return b.toString();
    }
  }
}
