/*
 * Streams a JSON master-data document into a MasterData graph of taxes, assortments, products,
 * PLUs, discounts, screen menus and buttons. Gson reads each array element into a facade, and a
 * to* method turns that facade into an entity. Five id-keyed maps let sections share entities: a
 * reference to an id not yet defined gets a placeholder holding only that id, and the section that
 * defines the id later fills the same object in place. After the stream ends, each product's
 * deposit PLU reference is swapped for the real PLU and validated.
 */
package com.lorbedex.oos.pos.comm;

import com.lorbedex.oos.comm.common.UnmarshalException;
import com.lorbedex.oos.comm.facades.AssortmentFacade;
import com.lorbedex.oos.comm.facades.AssortmentProductFacade;
import com.lorbedex.oos.comm.facades.ButtonFacade;
import com.lorbedex.oos.comm.facades.DiscountFacade;
import com.lorbedex.oos.comm.facades.MenuFacade;
import com.lorbedex.oos.comm.facades.PluFacade;
import com.lorbedex.oos.comm.facades.ProductFacade;
import com.lorbedex.oos.comm.facades.ProductPartFacade;
import com.lorbedex.oos.comm.facades.TaxFacade;
import com.lorbedex.oos.common.types.Country;
import com.lorbedex.oos.common.util.ProgressListener;
import com.lorbedex.oos.pos.entity.Assortment;
import com.lorbedex.oos.pos.entity.AssortmentProduct;
import com.lorbedex.oos.pos.entity.Discount;
import com.lorbedex.oos.pos.entity.DiscountType;
import com.lorbedex.oos.pos.entity.MasterData;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.entity.Product;
import com.lorbedex.oos.pos.entity.ProductPart;
import com.lorbedex.oos.pos.entity.ProductType;
import com.lorbedex.oos.pos.entity.SalesTypeSetting;
import com.lorbedex.oos.pos.entity.ScreenButton;
import com.lorbedex.oos.pos.entity.ScreenMenu;
import com.lorbedex.oos.pos.entity.Tax;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.money.BigMoney;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance is shared through injection, so its id maps carry entities from one call into the
 * next until unmarshal clears them.
 */
@Singleton
public class JsonMasterDataUnmarshaler {
  private static Logger logger = LoggerFactory.getLogger(JsonMasterDataUnmarshaler.class);

  /**
   * Set by the inject adapter, and required before any gson.fromJson call in unmarshal.
   */
  @Inject
  Gson gson;

  /**
   * Each map is keyed by the Long id from the facades and holds the single entity every reference
   * to that id should share.
   */
  private final Map taxesById = new HashMap();
  private final Map assortmentsById = new HashMap();
  private final Map productsById = new HashMap();
  private final Map plusById = new HashMap();
  private final Map menusById = new HashMap();

  /**
   * Builds one AssortmentProduct per facade, each pointing back at the given assortment. An empty
   * array gives an empty list, and a null array throws NullPointerException in the for-each.
   */
  private List toAssortmentProducts(Assortment assortment, AssortmentProductFacade[] source) {
    List res = new ArrayList();
    for (AssortmentProductFacade facade : source) {
      AssortmentProduct entity = new AssortmentProduct();
      entity.assortment = assortment;

      Long productId = facade.productId;
      Product product = (Product) productsById.get(productId);
      // A product id not seen yet gets a placeholder Product registered under that id, so the
      // later products section fills this same object; a null id creates no placeholder.
      if ((productId != null) && (product == null)) {
        product = new Product();
        product.id = productId;
        productsById.put(productId, product);
      }
      entity.product = product;
      // Both a missing value and the text "null" give a null price modification.
      entity.setPriceModification(toBigMoney(facade.priceMod));
      entity.position = facade.position;
      res.add(entity);
    }
    return res;
  }

  /**
   * Always creates a fresh Assortment, so a repeated id replaces the earlier map entry; the
   * default product resolves to an existing product or a new placeholder, like the assortment
   * products.
   */
  private MasterData.AssortmentStructure toAssortmentStructure(AssortmentFacade facade) {
    Assortment assortment = new Assortment();
    assortment.id = facade.id;
    assortment.name = facade.name;

    Long prodId = facade.defaultProductId;
    Product defaultProd = (Product) productsById.get(prodId);
    if ((prodId != null) && (defaultProd == null)) {
      defaultProd = new Product();
      defaultProd.id = prodId;
      productsById.put(prodId, defaultProd);
    }
    assortment.defaultProduct = defaultProd;

    List assortmentProducts = toAssortmentProducts(assortment, facade.products);
    MasterData.AssortmentStructure res = new MasterData.AssortmentStructure();
    res.assortment = assortment;
    res.assortmentProducts.addAll(assortmentProducts);

    // Registering the assortment is what lets toProductParts resolve parts of type "Assortment"; a
    // product parsed before its assortment throws there instead.
    assortmentsById.put(assortment.id, assortment);

    return res;
  }

  /**
   * A value that the double holds exactly keeps its exact form (19.0 gives 19); any other uses the
   * double's canonical decimal text, so 0.1 becomes 0.1.
   */
  private BigDecimal toBigDecimal(Double val) {
    // A null rate stays null instead of becoming zero.
    if (val == null) {
      return null;
    }
    BigDecimal exact = new BigDecimal(val);
    BigDecimal shortest = BigDecimal.valueOf(val);
    // compareTo ignores scale, so for 19.0 the exact 19 and the shortest 19.0 compare equal and
    // the scale-0 exact form is returned, while for 0.1 the binary expansion differs from 0.1 and
    // the shortest text wins.
    return exact.compareTo(shortest) == 0 ? exact : shortest;
  }

  private BigMoney toBigMoney(String str) {
    // Anything else goes to BigMoney.parse, which expects a currency code and an amount such as
    // "EUR 2.50" and throws IllegalArgumentException otherwise; unmarshal wraps that in
    // UnmarshalException.
    if ((str == null) || (str.equals("null"))) {
      return null;
    }
    return BigMoney.parse(str);
  }

  /**
   * Links the button to its menu, PLU and next menu through the shared maps. None of these lookups
   * checks for a null id, so a null id is looked up and cached like any other key.
   */
  private ScreenButton toScreenButton(ButtonFacade facade) {
    ScreenButton button = new ScreenButton();
    button.id = facade.id;
    button.menu = (ScreenMenu) menusById.get(facade.menuId);
    if (button.menu == null) {
      button.menu = new ScreenMenu();
      button.menu.id = facade.menuId;
      menusById.put(facade.menuId, button.menu);
    }

    // If the plus section has already run, this returns the full PLU; otherwise the placeholder is
    // filled when that section arrives.
    button.plu = (PLU) plusById.get(facade.pluId);
    if (button.plu == null) {
      button.plu = new PLU();
      button.plu.id = facade.pluId;
      plusById.put(facade.pluId, button.plu);
    }

    button.columnNo = facade.columnNo;
    button.rowNo = facade.rowNo;

    button.colSpan = facade.colSpan;
    button.rowSpan = facade.rowSpan;

    button.label = facade.label;
    button.colorText = facade.colorText;
    button.colorBackground = facade.colorBackground;
    button.textSize = facade.textSize;

    // nextMenu goes through the same map as menu, so a button whose next menu is its own menu gets
    // the identical object.
    button.nextMenu = (ScreenMenu) menusById.get(facade.nextMenuId);
    if (button.nextMenu == null) {
      button.nextMenu = new ScreenMenu();
      button.nextMenu.id = facade.nextMenuId;
      menusById.put(facade.nextMenuId, button.nextMenu);
    }

    return button;
  }

  /**
   * Discounts reference nothing else and are not cached. facade.type must exactly match a
   * DiscountType constant name, or valueOf throws, and unmarshal turns that into
   * UnmarshalException.
   */
  private Discount toDiscount(DiscountFacade facade) {
    Discount discount = new Discount();
    discount.id = facade.id;
    discount.type = DiscountType.valueOf(facade.type);
    discount.name = facade.name;
    discount.description = facade.description;
    discount.params = facade.params;

    return discount;
  }

  /**
   * Reuses a placeholder menu created earlier by a button, so every button already pointing at
   * this id sees the name, grid size and display flags filled in here.
   */
  private ScreenMenu toScreenMenu(MenuFacade facade) {
    ScreenMenu menu = (ScreenMenu) this.menusById.get(facade.id);
    if (menu == null) {
      menu = new ScreenMenu();
      menu.id = facade.id;
    }

    menu.id = facade.id;
    menu.name = facade.name;
    menu.columnCount = facade.columnCount;
    menu.rowCount = facade.rowCount;
    menu.spacing = facade.spacing;
    menu.displayPluNumber = facade.displayPluNumber;
    menu.displayPluPrice = facade.displayPluPrice;

    this.menusById.put(menu.id, menu);

    return menu;
  }

  /**
   * Fills an existing placeholder PLU in place, so buttons that were parsed before it keep a valid
   * link. The product resolves to an existing product or a new placeholder, and a null prodId is
   * cached under the null key.
   */
  private PLU toPlu(PluFacade facade) {
    PLU plu = (PLU) this.plusById.get(facade.id);
    if (plu == null) {
      plu = new PLU();
      plu.id = facade.id;
      this.plusById.put(plu.id, plu);
    }

    plu.id = facade.id;

    // get product
    plu.product = (Product) this.productsById.get(facade.prodId);
    if (plu.product == null) {
      plu.product = new Product();
      plu.product.id = facade.prodId;
      this.productsById.put(plu.product.id, plu.product);
    }

    plu.name = facade.name;
    plu.number = facade.number;
    plu.setPriceGross(toBigMoney(facade.priceGross));
    // salesTypeSetting must match a SalesTypeSetting constant name exactly, or valueOf throws.
    plu.salesTypeSetting = SalesTypeSetting.valueOf(facade.salesTypeSetting);

    // fractions
    plu.fractionBaseUnit = facade.fractionBaseUnit;
    plu.fractionInputUnit = facade.fractionInputUnit;
    plu.fractionMultiplier = facade.fractionMultiplier;
    plu.fractionScale = facade.fractionScale;

    // scan codes
    plu.setScanCodes(Arrays.asList(facade.scanCodes));

    // add to cache
    this.plusById.put(plu.id, plu);

    return plu;
  }

  /**
   * Maps each part facade to a ProductPart owned by the given product. The part's type string
   * decides whether it links to a product, which gets a placeholder if unknown, or to an
   * assortment, which must already exist.
   */
  private List toProductParts(Product product, ProductPartFacade[] source) {
    List res = new ArrayList();
    for (ProductPartFacade facade : source) {
      ProductPart entity = new ProductPart();

      // field mapping
      String type = facade.type;

      entity.id = facade.id;
      entity.parent = product;
      entity.amount = facade.amount;

      // get max amount value
      Long maxAmount = facade.maxAmount;
      // maxAmount is never below amount: with amount 3 and maxAmount 1 the result is 3, and a
      // missing maxAmount also becomes 3.
      if ((maxAmount == null) || (maxAmount < facade.amount)) {
        maxAmount = facade.amount;
      }
      entity.maxAmount = maxAmount;

      entity.position = facade.position;

      // The comparison is case-sensitive, so "product" falls through to the invalid-type
      // exception, and a null type throws NullPointerException here.
      if (type.equals("Product")) {
        entity.type = ProductPart.ProductPartType.PRODUCT;

        // get product
        Long productId = facade.productId;
        Product prodPart = (Product) productsById.get(productId);
        if ((productId != null) && (prodPart == null)) {
          prodPart = new Product();
          prodPart.id = productId;
          productsById.put(productId, prodPart);
        }
        entity.product = prodPart;
      } else if (type.equals("Assortment")) {
        entity.type = ProductPart.ProductPartType.ASSORTMENT;

        // get assortment
        Long assortmentId = facade.assortmentId;
        Assortment part = (Assortment) assortmentsById.get(assortmentId);
        // Assortments get no placeholder, so the assortments section must come before any product
        // that has an assortment part.
        if (part == null) {
          throw new UnmarshalException("Unknown assortment " + assortmentId + " referenced from product part " + entity);
        }

        entity.assortment = part;
      } else {
        throw new UnmarshalException("Invalid product part type " + type + " found for product " + product);
      }

      res.add(entity);
    }
    return res;
  }

  /**
   * Fills an existing placeholder product in place, so earlier assortments, parts and PLUs that
   * reference this id get the full data. It then resolves the tax and deposit PLU and converts the
   * product's parts.
   */
  private MasterData.ProductStructure toProductStructure(ProductFacade facade) {
    Long id = facade.id;
    Product product = (Product) productsById.get(id);
    if (product == null) {
      product = new Product();
    }
    product.id = id;
    // Upper-casing lets "deposit" or "Deposit" match ProductType.DEPOSIT; any other unknown name
    // throws.
    product.type = ProductType.valueOf(facade.type.toUpperCase());
    product.name = facade.name;
    product.printerId = facade.printerId;
    product.nameShort = facade.nameShort;
    product.allergenInfo = facade.allergenInfo;
    product.ingredientInfo = facade.ingredientInfo;
    product.courseDefault = facade.courseDefault;

    // The tax placeholder is filled later if the taxes section follows products; if taxes came
    // first, the full Tax is shared here.
    product.tax = (Tax) taxesById.get(facade.taxId);
    if (product.tax == null) {
      product.tax = new Tax();
      product.tax.id = facade.taxId;
      taxesById.put(product.tax.id, product.tax);
    }
    product.setTaxBasePrice(toBigMoney(facade.taxBasePrice));

    if (facade.depositPluId != null) {
      product.depositPlu = new PLU();
      product.depositPlu.id = facade.depositPluId;
      product.depositPlu.name = "PLACEHOLDER";
    }

    // The product is registered before its parts are converted, so a part that references this
    // same product id resolves to this object.
    productsById.put(product.id, product);

    List productParts = toProductParts(product, facade.productParts);
    MasterData.ProductStructure res = new MasterData.ProductStructure();
    res.product = product;
    res.productParts.addAll(productParts);

    return res;
  }

  /**
   * Updates a placeholder tax that products created earlier, or creates a new one. country must
   * exactly match a Country constant name, and the four rates go through toBigDecimal.
   */
  private Tax toTax(TaxFacade source) {
    Tax target = (Tax) this.taxesById.get(source.id);

    if (target == null) {
      target = new Tax();
    }

    target.id = source.id;
    target.country = Country.valueOf(source.country);
    target.name = source.name;
    target.valueR1 = toBigDecimal(source.valueR1);
    target.valueR2 = toBigDecimal(source.valueR2);
    target.valueR3 = toBigDecimal(source.valueR3);
    target.valueR4 = toBigDecimal(source.valueR4);
    target.comment = source.comment;
    target.active = source.active;

    this.taxesById.put(target.id, target);

    return target;
  }

  private void resolveDepositPlus(MasterData masterData) {
    for (MasterData.ProductStructure productStructure : masterData.productStructures) {
      Product product = productStructure.product;
      if (product.depositPlu != null) {
        PLU depositPlu = masterData.getPluById(product.depositPlu.id);
        if (depositPlu == null) {
          throw new UnmarshalException(product + " points to a non-existing deposit PLU by ID " + product.depositPlu.id);
        }

        if (depositPlu.product.type != ProductType.DEPOSIT) {
          throw new UnmarshalException(product + " points to a deposit PLU (" + depositPlu + ") whose product is not of type Deposit!");
        }

        // The check uses <= 0, so a zero price is rejected along with negative ones.
        if (depositPlu.getPriceGross().getAmount().compareTo(BigDecimal.ZERO) <= 0) {
          throw new UnmarshalException(product + " points to a deposit PLU (" + depositPlu + ") with a negative price!");
        }

        product.depositPlu = depositPlu;
      }
    }
  }

  /**
   * Expects an object whose only key is "masterData", holding named arrays. The sections may come
   * in any order, but assortments must come before products that use assortment parts. Any failure
   * comes out as UnmarshalException.
   */
  public MasterData unmarshal(InputStream is, ProgressListener progressListener) {
    MasterData md = new MasterData();

    // Clearing the maps keeps entities from a previous document from being reused in this one.
    this.taxesById.clear();
    this.assortmentsById.clear();
    this.productsById.clear();
    this.plusById.clear();
    this.menusById.clear();

    JsonReader reader = null;
    try {
      reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
      reader.beginObject();
      while (reader.hasNext()) {
        String root = reader.nextName();
        // Any top-level key other than "masterData" aborts the whole parse.
        if (!root.equals("masterData")) {
          throw new UnmarshalException("'" + root + " is not a masterData");
        }

        reader.beginObject();
        while (reader.hasNext()) {
          String name = reader.nextName();
          if (name.equals("taxes")) {
            reader.beginArray();
            while (reader.hasNext()) {
              /*
               * json will be deserialized into a tax facade, which used
               * for correct json parsing; but for easy creation of
               * product structures, this facade must be transformed to
               * a normal entity.
               */
              TaxFacade facade = gson.fromJson(reader, TaxFacade.class);
              Tax taxEntity = toTax(facade);
              md.taxes.add(taxEntity);
            }
            reader.endArray();

            logger.info(name + ": " + md.taxes.size());
            if (progressListener != null) {
              progressListener.onProgress(name + ": " + md.taxes.size());
            }
          } else if (name.equals("assortments")) {
            reader.beginArray();
            while (reader.hasNext()) {
              /*
               * json will be deserialized into an assortment facade, which used
               * for correct json parsing; but for easy creation of
               * product structures, this facade must be transformed to
               * a normal entity.
               */
              AssortmentFacade facade = gson.fromJson(reader, AssortmentFacade.class);
              MasterData.AssortmentStructure assortmentStructure = toAssortmentStructure(facade);
              md.assortmentStructures.add(assortmentStructure);
            }
            reader.endArray();

            logger.info(name + ": " + md.assortmentStructures.size());
            if (progressListener != null) {
              progressListener.onProgress(name + ": " + md.assortmentStructures.size());
            }
          } else if (name.equals("products")) {
            reader.beginArray();
            while (reader.hasNext()) {
              ProductFacade facade = gson.fromJson(reader, ProductFacade.class);
              MasterData.ProductStructure productStructure = toProductStructure(facade);
              md.productStructures.add(productStructure);

              // Large sections report progress every 100 items, and once more with the final count
              // after the array.
              if ((progressListener != null) &&
                  (md.productStructures.size() % 100 == 0)) {
                progressListener.onProgress(name + ": " + md.productStructures.size());
              }
            }
            reader.endArray();

            logger.info(name + ": " + md.productStructures.size());
            if (progressListener != null) {
              progressListener.onProgress(name + ": " + md.productStructures.size());
            }
          } else if (name.equals("plus")) {
            reader.beginArray();
            while (reader.hasNext()) {
              PluFacade facade = gson.fromJson(reader, PluFacade.class);
              PLU plu = this.toPlu(facade);
              md.plus.add(plu);

              // report progress
              if ((progressListener != null) && (md.plus.size() % 100 == 0)) {
                progressListener.onProgress(name + ": " + md.plus.size());
              }
            }
            reader.endArray();

            logger.info(name + ": " + md.plus.size());
            if (progressListener != null) {
              progressListener.onProgress(name + ": " + md.plus.size());
            }
          } else if (name.equals("discounts")) {
            reader.beginArray();
            while (reader.hasNext()) {
              DiscountFacade facade = gson.fromJson(reader, DiscountFacade.class);
              Discount discount = this.toDiscount(facade);
              md.discounts.add(discount);
            }
            reader.endArray();

            logger.info(name + ": " + md.discounts.size());
            if (progressListener != null) {
              progressListener.onProgress(name + ": " + md.discounts.size());
            }
          } else if (name.equals("menus")) {
            reader.beginArray();
            while (reader.hasNext()) {
              MenuFacade facade = gson.fromJson(reader, MenuFacade.class);
              ScreenMenu menu = this.toScreenMenu(facade);
              md.screenMenus.add(menu);
            }
            reader.endArray();

            logger.info(name + ": " + md.screenMenus.size());
            if (progressListener != null) {
              progressListener.onProgress(name + ": " + md.screenMenus.size());
            }
          } else if (name.equals("buttons")) {
            reader.beginArray();
            while (reader.hasNext()) {
              ButtonFacade facade = gson.fromJson(reader, ButtonFacade.class);
              ScreenButton button = this.toScreenButton(facade);
              md.screenButtons.add(button);
            }
            reader.endArray();

            logger.info(name + ": " + md.screenButtons.size());
            if (progressListener != null) {
              progressListener.onProgress(name + ": " + md.screenButtons.size());
            }
          } else {
            // all unknown
            reader.beginArray();

            // Unknown section names are skipped element by element and only counted; such a
            // section must still be an array, or the beginArray call above throws.
            int cpt = 0;
            while (reader.hasNext()) {
              reader.skipValue();
              ++cpt;
            }
            reader.endArray();

            logger.warn(name + " unknown element skipper! (" + cpt + ")");
          }
        }
        reader.endObject();
      }
      reader.endObject();

      logger.warn("**** EOD");

      // resolve the deposit plus
      resolveDepositPlus(md);

      // close the reader
      reader.close();
    } catch (final Exception exc) {
      // Every exception is caught here, including UnmarshalException thrown by the mapping
      // methods, so callers always receive one UnmarshalException whose cause is the original
      // error.
      logger.error("Parsing JSON structure failed", exc);
      throw new UnmarshalException("Parsing JSON structure failed: " + exc.getMessage(), exc);
    } finally {
      // ensure reader is closed
      if (reader != null) {
        // This runs even after the close in the try block, and any error from closing is ignored.
        try {
          reader.close();
        } catch (Exception exc2) {
          // swallow
        }
      }
    }

    return md;
  }

  public MasterData toMasterData(ProductFacade[] products, PluFacade[] plus) {
    MasterData md = new MasterData();

    for (ProductFacade productFacade : products) {
      MasterData.ProductStructure productStructure = toProductStructure(productFacade);
      md.productStructures.add(productStructure);
    }

    for (PluFacade pluFacade : plus) {
      PLU plu = toPlu(pluFacade);
      md.plus.add(plu);
    }
    return md;
  }
}
