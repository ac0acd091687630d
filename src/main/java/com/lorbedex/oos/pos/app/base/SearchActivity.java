package com.lorbedex.oos.pos.app.base;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.persist.common.PLUDao;

import java.util.List;

import javax.inject.Inject;

/**
 * Searches the PLUs for the query of the search intent (SearchManager.QUERY) by number, scan code
 * and name, and lists the hits. Picking one finishes with RESULT_OK and its id in the extra
 * "pluId"; back or no hit finishes with RESULT_CANCELED.
 */
public class SearchActivity extends PosActivity {

	@Inject PLUDao pluDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String query = getIntent().getStringExtra(SearchManager.QUERY);
		logger.info("search PLUs for '" + query + "'");
		final List<PLU> plus = pluDao.searchPlus(query);
		if (plus.isEmpty()) {
			DialogHelper.makeToastFromResource(this, R.string.search_no_hit, Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		final ListView list = new ListView(this);
		list.setAdapter(new PLUAdapter(plus));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final PLU plu = plus.get(position);
				final Intent result = new Intent();
				result.putExtra("pluId", (long) plu.id);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		setContentView(list);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		superBackPressed();
	}

	/**
	 * One row per PLU: number, name and, for piece items, the gross price.
	 */
	private class PLUAdapter extends ArrayAdapter<PLU> {

		PLUAdapter(List<PLU> plus) {
			super(SearchActivity.this, 0, plus);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view = (convertView != null) ? convertView
					: getLayoutInflater().inflate(R.layout.list_plu_item, parent, false);

			final TextView num = (TextView) view.findViewById(R.id.pluitem_num);
			final TextView price = (TextView) view.findViewById(R.id.pluitem_price);
			final TextView name = (TextView) view.findViewById(R.id.pluitem_name);
			TypefaceHolder.applyTypeface(num, price, name);

			final PLU item = getItem(position);
			num.setText(item.number);
			name.setText(item.name);
			price.setText((item.isMeasuredInPieces() && item.getPriceGross() != null)
					? configManager.getMoneyFormatter().print(item.getPriceGross()) : "");
			return view;
		}
	}
}
