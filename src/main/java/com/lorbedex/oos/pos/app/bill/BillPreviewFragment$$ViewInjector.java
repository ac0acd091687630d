/*
 * Binds the three view fields of BillPreviewFragment to views found by resource id under a source
 * object. reset sets those same fields back to null, so the fragment stops holding the views.
 */
package com.lorbedex.oos.pos.app.bill;

import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class BillPreviewFragment$$ViewInjector
{
	/**
	 * The finder decides how source is searched. Each string names the field in the error that
	 * findRequiredView raises when a view is absent.
	 */
	public static void inject(final ButterKnife.Finder finder, final com.lorbedex.oos.pos.app.bill.BillPreviewFragment target, Object source)
	{
		target.transactionLinesContainer = (TableLayout) finder.findRequiredView(source, R.id.transaction_lines_container, "field 'transactionLinesContainer'");
		target.transactionLinesContainerScroll = (ScrollView) finder.findRequiredView(source, R.id.transaction_lines_container_scroll, "field 'transactionLinesContainerScroll'");
		target.billHeader = (TextView) finder.findRequiredView(source, R.id.bill_header, "field 'billHeader'");
	}

	public static void reset(com.lorbedex.oos.pos.app.bill.BillPreviewFragment target)
	{
		target.transactionLinesContainer = null;
		target.transactionLinesContainerScroll = null;
		target.billHeader = null;
	}

}
