/*
 * Shows a dialog for the first spec of a ProductReport, with a heading chosen by spec type and the
 * spec's description as body text. Its buttons either close the dialog or print the report.
 * newInstance stores the report as a serializable argument, and onCreateDialog reads it back,
 * builds the dialog, binds the views and fills them. Printing is disabled when the configuration
 * reports no bill printer.
 */
package com.lorbedex.oos.pos.app.sale;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.payment.PrinterHelper;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.ProductReport;

import javax.inject.Inject;

/**
 * Dialog showing product ingredients or allergenes.
 * 
 */
public class ShowProductInfoDialogFragment extends PosDialogFragment {

	@InjectView(R.id.product_spec_heading)
	TextView headingText;

	@InjectView(R.id.product_spec_body)
	TextView bodyText;

	@InjectView(R.id.product_spec_commit)
	Button commitButton;

	@InjectView(R.id.product_spec_print)
	Button printButton;

	@Inject
	protected ConfigManager configManager;

	private ProductReport productReport;

	public static ShowProductInfoDialogFragment newInstance(
			ProductReport productReport) {
		ShowProductInfoDialogFragment f = new ShowProductInfoDialogFragment();

		Bundle args = new Bundle();
		// Null is rejected here so that onCreateDialog can rely on the argument being present.
		if (productReport == null) {
			throw new IllegalArgumentException(
					"No ProductReport was provided!");
		}
		// The report is kept in the arguments bundle rather than a field, so it is restored when
		// the system recreates the fragment.
		args.putSerializable("productReport", productReport);
		f.setArguments(args);

		return f;
	}

	@OnClick(R.id.product_spec_commit)
	void onCommit(View view) {
		DialogUtil.dismissFragment(this);
	}

	@OnClick(R.id.product_spec_print)
	void onPrint(View view) {
		PrinterHelper.printProductInfo(productReport);
		DialogUtil.dismissFragment(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Resources resources = getResources();

		productReport = (ProductReport) getArguments().getSerializable(
				"productReport");

		Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.fragment_product_info);
		// Must follow setContentView, because the views are looked up in the dialog's inflated
		// content.
		ButterKnife.inject(this, dialog);
		
		dialog.setCanceledOnTouchOutside(true);
		// The title resource is used as a format pattern, with the product name as its argument.
		dialog.setTitle(String.format(resources.getString(R.string.sale_button_context_title), productReport.productName));

		TypefaceHolder.applyTypeface(printButton);
		TypefaceHolder.applyEmphasisTypeface(commitButton);
		
		// Only the first spec is shown, and an empty specs list throws here.
		ProductReport.ProductSpec productSpec = productReport.specs.get(0);
		// Any other type leaves the heading with whatever text the layout gives it.
		switch (productSpec.type) {
		case INGREDIENTS:
			headingText.setText(resources.getString(R.string.L10N_REPORT_INGREDIENTS));
			break;
		case ALLERGENES:
			headingText.setText(resources.getString(R.string.L10N_REPORT_ALLERGENES));
			break;
		}
		bodyText.setText(productSpec.description);
		
		if (!configManager.hasBillPrinter()) {
			printButton.setEnabled(false);
		}
		
		return dialog;
	}
}
