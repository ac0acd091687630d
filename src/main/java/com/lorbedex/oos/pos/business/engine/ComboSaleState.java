/*
 * Tracks how the assortments of a combo PLU get their choices. The constructor expands fixed
 * product parts into a product list, repeating each by its amount, and wraps each assortment part
 * in a clarification. A clarification with exactly one choice is resolved at once and any with
 * several are queued, while an assortment without choices throws. Callers step through the queue
 * with advanceToNextRequest and resolveCurrent, using hasMoreClarifications to know when to stop.
 * findResolvedChoices later looks up resolved choices by assortment id across both kinds.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.entity.Assortment;
import com.lorbedex.oos.pos.entity.AssortmentProduct;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.entity.ProductPart;
import com.lorbedex.oos.pos.entity.SalesType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents the state of a combo sale from an assortment-clarification
 * perspective.
 * 
 * Assortments offering more than one choice are clarified one after the other:
 * call {@link #advanceToNextRequest() } to get the next request, resolve it with
 * {@link #resolveCurrent(java.util.List) } and check the result with
 * {@link #isCurrentResolved() }. Assortments with a single choice are resolved
 * right away.
 */
class ComboSaleState
{

    private PLU plu;
    private SalesType salesType;
    private List products;
    private List pendingClarifications;
    private List singleChoiceClarifications;
    /**
     * Stays at -1 until the first advance, and isCurrentResolved treats that state as resolved.
     */
    private int currentIndex;

    ComboSaleState(PLU plu, SalesType currenctSalesType)
    {
        this.plu = plu;
        this.salesType = currenctSalesType;
        this.products = new ArrayList<>();
        this.pendingClarifications = new ArrayList<>();
        this.singleChoiceClarifications = new ArrayList<>();

        AssortmentClarification assortment = null;
        for (ProductPart ppart : plu.product.parts)
        {
            if (ppart.type == ProductPart.ProductPartType.ASSORTMENT)
            {
                // Each request is linked to the previously built clarification, whether that one
                // was queued or resolved at once.
                assortment = new AssortmentClarification(plu, ppart, assortment);

                if (assortment.countChoices() > 1)
                {
                    this.pendingClarifications.add(assortment);
                }
                else if (assortment.countChoices() == 1)
                {
                    assortment.resolveWithSingleChoice();
                    this.singleChoiceClarifications.add(assortment);
                }
                else
                {
                    throw new IllegalStateException("Illegal assortment without any choices. Product part id = " + ppart.id);
                }
            }
            else if (ppart.type == ProductPart.ProductPartType.PRODUCT)
            {
                // A product part with amount 2 adds the same product twice.
                for (int i = 0; i < ppart.amount; i++)
                {
                    this.products.add(ppart.product);
                }
            }
        }

        this.currentIndex = -1;
    }

    /**
     * Searches queued clarifications before single-choice ones and returns the first resolved
     * match, as the internal list itself; if no match is resolved it throws.
     */
    List findResolvedChoices(Long assortmentId)
    {
        List allClarifications = new ArrayList();
        allClarifications.addAll(this.pendingClarifications);
        allClarifications.addAll(this.singleChoiceClarifications);

        for (AssortmentClarification clarification : (List<AssortmentClarification>) allClarifications)
        {
            if (clarification.assortment.id.equals(assortmentId) && clarification.choices != null)
            {
                return clarification.choices;
            }
        }

        throw new IllegalStateException("No resolved clarification for assortment " + assortmentId + " available!");
    }

    AssortmentClarificationRequest currentRequest()
    {
        // Valid only after advanceToNextRequest; at index -1 the list lookup throws
        // IndexOutOfBoundsException.
        return ((AssortmentClarification) this.pendingClarifications.get(this.currentIndex)).request;
    }

    List getProducts()
    {
        return this.products;
    }

    PLU getPlu()
    {
        return plu;
    }

    SalesType getSalesType()
    {
        return salesType;
    }

    boolean hasCurrentClarification()
    {
        return (this.currentIndex >= 0 && this.currentIndex < this.pendingClarifications.size());
    }

    boolean hasMoreClarifications()
    {
        // With three queued clarifications, index 1 gives true and index 2 gives false; with none
        // queued, -1 is not less than -1.
        return this.currentIndex < (this.pendingClarifications.size() - 1);
    }

    boolean isCurrentResolved()
    {
        return this.currentIndex == -1
                || ((AssortmentClarification) this.pendingClarifications.get(this.currentIndex)).choices != null;
    }

    void resolveCurrent(List choices)
    {
        ((AssortmentClarification) this.pendingClarifications.get(this.currentIndex)).resolveChoices(choices);
    }

    /**
     * Callers should check hasMoreClarifications first, because advancing past the last entry
     * makes currentRequest throw.
     */
    AssortmentClarificationRequest advanceToNextRequest()
    {
        this.currentIndex++;
        return this.currentRequest();
    }

    static class AssortmentClarification
    {

        private List choices;
        private Assortment assortment;
        private AssortmentClarificationRequest request;

        private int countChoices()
        {
            return this.request.getChoices().size();
        }

        private void resolveWithSingleChoice()
        {
            if (this.countChoices() > 1)
            {
                throw new IllegalStateException("Can resolve assortment clarification without explicit choices only when a single choice can be made!");
            }

            this.choices = new ArrayList();
            AssortmentChoice onlyChoice = (AssortmentChoice) this.request.getChoices().get(0);

            // Repeats the only choice getStartId() times, the same lower bound that resolveChoices
            // checks.
            for (int i = 0; i < this.request.getStartId(); i++)
            {
                this.choices.add(onlyChoice);
            }
        }

        private void resolveChoices(List choices)
        {
            // The count must lie within getStartId() and getEndId() inclusive; a range of 1 to 3
            // accepts 1, 2 or 3 choices.
            if (choices.size() < this.request.getStartId() || choices.size() > this.request.getEndId())
            {
                throw new IllegalStateException("Expected " + this.request.getStartId() + "-" + this.request.getEndId()
                        + " assortment choices but got " + choices.size() + "!");
            }

            this.choices = choices;
        }

        AssortmentClarificationRequest getRequest()
        {
            return this.request;
        }

        List getChoices()
        {
            // Before resolution choices is null, so this throws NullPointerException.
            return Collections.unmodifiableList(this.choices);
        }

        private AssortmentClarification(PLU plu, ProductPart ppart, AssortmentClarification previousClarification)
        {
            this.assortment = ppart.assortment;

            this.request = new AssortmentClarificationRequest(plu.name, this.assortment.name,
                    ppart.amount, ppart.maxAmount, previousClarification);

            for (AssortmentProduct aprod : this.assortment.assortmentProducts)
            {
                // A choice is preselected when its product id equals the assortment's default
                // product id.
                boolean preselected = this.assortment.defaultProduct != null
                        && aprod.product.id.equals(this.assortment.defaultProduct.id);
                this.request.addChoice(this.assortment.id, aprod.product, aprod.getPriceModification(), preselected);
            }
        }
    }
}
