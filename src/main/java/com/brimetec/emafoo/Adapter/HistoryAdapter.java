/*
 * Shows a paged trip history by binding each Ride to a listitem_history row. Rows are recycled:
 * child views are looked up once, kept in a ViewHolder on the row's tag, and rebound on every
 * getView call. Each bind applies the asset font, then fills the trip id, fare, an optional coupon
 * block, and the status plus start and end places. When the last row is bound and canloadMore is
 * still true, the adapter calls loadmore on the hosting TripHistory activity. The activity can
 * stop further requests through setCanloadMore.
 */
package com.brimetec.emafoo.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimetec.emafoo.Activity.TripHistory;
import com.brimetec.emafoo.DataClass.Ride;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Log;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Ride> history;
	private LayoutInflater inflate;
	/**
	 * Starts true. While it stays true, every bind of the last row asks the activity for another
	 * page.
	 */
	private boolean canloadMore = true;
	private String TAG="HistoryAdapter";;
	public HistoryAdapter(Context context, ArrayList<Ride> hist) {
		this.mContext = context;
		// The caller's list is held by reference, so rides it adds show up on the next getCount
		// and getView.
		this.history = hist;
		inflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setCanloadMore(boolean load) {
		this.canloadMore = load;
	}

	public int getCount() {
		return history.size();
	}

	public Object getItem(int i) {
		return history.get(i);
	}

	public long getItemId(int i) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(int position, View view, ViewGroup viewGroup) {
		 
		final Ride objRide = history.get(position);
		View rowview;
		final ViewHolder holder;
		// A recycled row still shows the previous ride, so every view below must be set on both
		// sides of each condition, or old values leak into this row.
		if (view == null) {
			holder = new ViewHolder();
			rowview = inflate.inflate(R.layout.listitem_history, null);
			holder.root_historyitem=(LinearLayout)rowview.findViewById(R.id.root_historyitem);

			holder.txt_datetime = (TextView) rowview.findViewById(R.id.txt_datetime);
			holder.txt_vehiclename = (TextView) rowview.findViewById(R.id.txt_vehiclename);
			holder.txt_amount = (TextView) rowview.findViewById(R.id.txt_amount);
			holder.txt_ridestatus=(TextView)rowview.findViewById(R.id.txt_ridestatus);
			holder.txt_start=(TextView)rowview.findViewById(R.id.txt_start);
			holder.txt_end =(TextView)rowview.findViewById(R.id.txt_end);
			holder.coupon_code_price =(TextView)rowview.findViewById(R.id.coupon_code_price);
			holder.txt_coupon_code =(TextView)rowview.findViewById(R.id.txt_coupon_code);
			holder.txt_coupon_msg =(TextView)rowview.findViewById(R.id.txt_coupon_msg);

			rowview.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			rowview = view;
		}
		try {
			// The font is loaded from assets on every bind. If loading throws, the empty catch
			// keeps the current typeface and binding goes on.
			Typeface font = Typeface.createFromAsset(mContext.getAssets(), "segoeuil.ttf");

			holder.coupon_code_price.setTypeface(font);
			holder.txt_end.setTypeface(font);
			holder.txt_start.setTypeface(font);
			holder.txt_ridestatus.setTypeface(font);
			holder.txt_amount.setTypeface(font);
			holder.txt_vehiclename.setTypeface(font);
			holder.txt_datetime.setTypeface(font);
			holder.txt_coupon_code.setTypeface(font);
			holder.txt_coupon_msg.setTypeface(font);
		} catch (Exception e)
		{

		}
		try {
			// The check is on the full name, but the view shows the trip id. INVISIBLE keeps the
			// row height unchanged.
			if (objRide.getFull_name().length() == 0) {
				holder.txt_vehiclename.setVisibility(View.INVISIBLE);
			} else {
				holder.txt_vehiclename.setVisibility(View.VISIBLE);
			}
			holder.txt_datetime.setText(objRide.getEstimatedtime());
			holder.txt_vehiclename.setText("Trip Id : "+objRide.getRide_id());
			// The text goes through Html.fromHtml, so any markup in the cost is rendered; a cost
			// of "120" shows "Fare: P120".
			holder.txt_amount.setText(Html.fromHtml("Fare: P"
					+ objRide.getTripcost()));

			// The literal string "null" means the ride has no coupon. A real null here throws,
			// which jumps to the catch and leaves the rest of the row unbound.
			if (!objRide.getcoupon_code().equals("null")) {

				// With a coupon, sub_total is shown as the amount paid; "90" becomes "Paid: P90".
				holder.coupon_code_price.setText("Paid: P"+ objRide.getSub_total());
				holder.txt_coupon_msg.setText(""+objRide.getcoupon_message());
				holder.txt_coupon_code.setText(""+objRide.getcoupon_code());

				holder.txt_coupon_code.setVisibility(View.VISIBLE);
				holder.txt_coupon_msg.setVisibility(View.VISIBLE);
				holder.coupon_code_price.setVisibility(View.VISIBLE);
			} else
			{
				// Clearing and hiding all three coupon views stops a recycled coupon row from
				// showing its old coupon.
				holder.txt_coupon_code.setText("");
				holder.txt_coupon_code.setVisibility(View.GONE);
				holder.txt_coupon_msg.setVisibility(View.GONE);
				holder.coupon_code_price.setVisibility(View.GONE);
			}


			// trim() makes a whitespace-only status count as empty. A non-empty status shows the
			// status with location names; an empty one hides the status and shows the raw pickup
			// and destination values.
			if(objRide.getStatus().trim().length()!=0)
			{
				holder.txt_ridestatus.setVisibility(View.VISIBLE);
				holder.txt_ridestatus.setText(objRide.getStatus());
				System.out.println("************objRide.getStatus()*****"+objRide.getStatus());

				holder.txt_start.setText(objRide.getPickup_locationname());
				holder.txt_end.setText(objRide.getDestination_locationname());
			}else {

				holder.txt_start.setText(objRide.getPickup());
				holder.txt_end.setText(objRide.getDestination());

				holder.txt_ridestatus.setVisibility(View.GONE);
			}


		}catch (Exception e) {
			// An exception stops binding partway: views set before it keep the new values, and
			// those after it keep the recycled row's values.
			e.printStackTrace();
			
		}
		
		// Ask the activity for the next page once the last row is shown
		try {
			// This fires on each bind of the last row, including repeat binds while scrolling, so
			// the activity must cope with repeated calls or turn canloadMore off.
			if (position==getCount()-1 && canloadMore) {
				((TripHistory)mContext).loadmore();	
			}
		}catch (Exception e) {
			// A context that is not a TripHistory fails the cast above, and that failure ends up
			// here.
			Log.e(TAG, "Exception-->"+e);
		}
		
		return rowview;
	}
	/**
	 * Caches the row's child views so findViewById runs only when a row is inflated.
	 */
	public class ViewHolder {
		LinearLayout root_historyitem;
		TextView txt_datetime;
		TextView txt_start;
		TextView txt_ridestatus;
		TextView txt_amount;
		TextView txt_end;
		TextView txt_vehiclename;
		TextView coupon_code_price;
		TextView txt_coupon_msg;
		TextView txt_coupon_code;
	}

}
