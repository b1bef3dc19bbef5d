/*
 * Lists coupons as radio-button rows and lets the user pick one. Each coupon is a map of strings,
 * and its "selected" entry ("1" or "0") is the source of truth, so the checked state survives row
 * recycling. Clicking a row's radio clears every map, sets or clears the clicked one, stores that
 * coupon's id in Util.mCoupon_id and refreshes the list. As a result, at most one coupon is
 * checked after any click.
 */
package com.brimetec.emafoo.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.libraryclass.FontChanger;

import java.util.ArrayList;
import java.util.HashMap;

public class PromotionAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> coupons;
	private LayoutInflater inflate;
	private Context mContext;
	RadioButton selected = null;

	/**
	 * Records the position of the last clicked row, whether that click selected or cleared it.
	 */
	int selectedIndex = 0;
	public PromotionAdapter(Context context, ArrayList<HashMap<String, String>> coupons) {

		this.mContext = context;
		this.coupons = coupons;
		inflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return coupons.size();
	}


	public Object getItem(int i) {
		return coupons.get(i);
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
			// The radio button carries the coupon name as its label.
			holder.name_txt = (RadioButton) rowview.findViewById(R.id.radio_button);
			holder.desc = (TextView) rowview.findViewById(R.id.desc_txt);
			holder.exp_date = (TextView) rowview.findViewById(R.id.exp_date);
			holder.number_of_rides = (TextView) rowview.findViewById(R.id.number_of_rides);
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
			// The font is loaded inside the binding try. If loading fails, the whole row is left
			// unbound, including its click listener.
			Typeface font = Typeface.createFromAsset(mContext.getAssets(), "segoeuil.ttf");

			holder.name_txt.setText(""+coupons.get(position).get("name"));
			// The description line shows the coupon's success_message.
			holder.desc.setText(""+coupons.get(position).get("success_message"));

			if(coupons.get(position).get("exp_date").equals("null")){
				holder.exp_date.setText("");
			}
			else {
				holder.exp_date.setText("" + coupons.get(position).get("exp_date"));
			}

			holder.number_of_rides.setText("Rides Left : " +coupons.get(position).get("number_of_rides"));
			// The checked state is read from the map on every bind, so a recycled radio shows this
			// coupon's state. A missing "selected" key throws and skips the listener below.
			holder.name_txt.setChecked(coupons.get(position).get("selected").equals("1"));


			holder.number_of_rides.setTypeface(font);
			holder.exp_date.setTypeface(font);
			holder.desc.setTypeface(font);
			holder.name_txt.setTypeface(font);

			// A new listener is set on each bind and replaces the old one. It captures this bind's
			// position and holder.
			holder.name_txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {



					selectedIndex = position;

					// Updated on every click, even when that click clears the selection.
					Util.mCoupon_id = ""+coupons.get(position).get("coupon_id");

					// Toggle this coupon; only one can be selected at a time
					if (coupons.get(position).get("selected").equals("1")) {

						System.out.println("******IFF***********" + coupons.get(position).get("selected"));

						unSelectAll();
						coupons.get(position).put("selected", "0");
						holder.name_txt.setChecked(false);

					} else {

						System.out.println("******Else***********" + coupons.get(position).get("selected"));

						unSelectAll();
						coupons.get(position).put("selected", "1");
						holder.name_txt.setChecked(true);
					}

					// Rebinds the visible rows, so radios of other coupons drop their check from
					// the cleared flags.
					notifyDataSetChanged();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}


		return rowview;
	}

	/**
	 * Sets every coupon's flag to "0" but does not refresh the list; the caller must call
	 * notifyDataSetChanged.
	 */
	public void unSelectAll() {
		for(HashMap<String, String> map : coupons) {
			map.put("selected", "0");
		}
	}

	public class ViewHolder {
		LinearLayout root;
		RadioButton name_txt;
		ImageView flag_img;
		TextView desc;
		TextView exp_date;
		TextView number_of_rides;
	}
}
