/*
 * Displays offers read-only in the adpter_promotion layout shared with PromotionAdapter, with the
 * layout's radio button hidden. Each offer is a map of strings read through the keys name,
 * description, exp_date and number_of_rides. Rows are recycled through a ViewHolder on the row's
 * tag, and the font is reapplied on every bind.
 */
package com.brimetec.emafoo.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.libraryclass.FontChanger;

import java.util.ArrayList;
import java.util.HashMap;

public class OffersAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> offers;
	private LayoutInflater inflate;
	private Context mContext;

	public OffersAdapter(Context context, ArrayList<HashMap<String, String>> offers) {

		this.mContext = context;
		this.offers = offers;
		inflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return offers.size();
	}

	public Object getItem(int i) {
		return offers.get(i);
	}

	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(final int position, View view, ViewGroup viewGroup) {
		View rowview;
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			rowview = inflate.inflate(R.layout.adpter_promotion, null);
			holder.root = (LinearLayout) rowview.findViewById(R.id.root);
			// Hidden only when a row is inflated. Nothing shows it again, so recycled rows stay
			// without it.
			rowview.findViewById(R.id.radio_button).setVisibility(View.GONE);
			holder.name_txt = (TextView) rowview.findViewById(R.id.TitleTxt_txt);
			holder.exp_date = (TextView) rowview.findViewById(R.id.exp_date);
			holder.number_of_rides = (TextView) rowview.findViewById(R.id.number_of_rides);
			// Unlike PromotionAdapter, the title here is a plain TextView, made visible
			// explicitly.
			holder.name_txt.setVisibility(View.VISIBLE);
			holder.desc = (TextView) rowview.findViewById(R.id.desc_txt);
			rowview.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			rowview = view;
		}

		try {
			FontChanger fontChanger = new FontChanger(mContext.getAssets(), "segoeuil.ttf");
			fontChanger.replaceFonts(holder.root);
		} catch (Exception e) {
			Log.e(">FontChanger>>", ">>>Exception>>>" + e);
		}
		
		try {

			// Concatenating with "" turns a missing key's null into the text "null" instead of
			// throwing.
			holder.name_txt.setText("" + offers.get(position).get("name"));
			// The description is parsed as HTML and then turned back into a plain string, so tags
			// are stripped and no styling is kept.
			holder.desc.setText(""+Html.fromHtml(offers.get(position).get("description")));

			// The literal string "null" means no expiry, and an empty date is shown. A missing key
			// throws here, so the rides-left line keeps the recycled row's value.
			if(offers.get(position).get("exp_date").equals("null")){
				holder.exp_date.setText("");
			}
			else {
				holder.exp_date.setText("" + offers.get(position).get("exp_date"));
			}

			// A value of "3" displays as "Rides Left : 3".
			holder.number_of_rides.setText("Rides Left : " +offers.get(position).get("number_of_rides"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		

		return rowview;
	}

	/**
	 * flag_img is never assigned in this adapter.
	 */
	public class ViewHolder {
		LinearLayout root;
		TextView name_txt;
		ImageView flag_img;
		TextView desc;
		TextView exp_date;
		TextView number_of_rides;
	}
}
