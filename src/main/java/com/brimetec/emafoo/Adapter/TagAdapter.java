/*
 * Shows a list of places as listitem_place rows, each with its name and a flag image. The image is
 * loaded by Glide from UrlUtility.BaseUrl joined with the place's flag path. Rows are recycled
 * through a ViewHolder kept on the row's tag, and the asset font is reapplied through FontChanger
 * on every bind.
 */
package com.brimetec.emafoo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brimetec.emafoo.DataClass.Place;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.UrlUtility;
import com.brimetec.emafoo.libraryclass.FontChanger;

import java.util.ArrayList;

public class TagAdapter extends BaseAdapter {
	
	private ArrayList<Place> places;
	private LayoutInflater inflate;
	private Context mContext;
	
	public TagAdapter(Context context, ArrayList<Place> locations)
	{
		this.mContext=context;
		this.places=locations;
		inflate=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		
		return places.size();
	}


	public Object getItem(int i) {
		return places.get(i);
	}

	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View view, ViewGroup viewGroup) {

		Place objPlace=places.get(position);
		View rowview;
		final ViewHolder holder;
		if(view==null)
		{
			holder = new ViewHolder();
			// Child views are looked up only when a row is inflated. Recycled rows reuse the
			// holder from their tag.
			rowview = inflate.inflate(R.layout.listitem_place, null);
			holder.root=(LinearLayout)rowview.findViewById(R.id.root);
			holder.txt=(TextView)rowview.findViewById(R.id.place_txt);
			holder.flag_img=(ImageView)rowview.findViewById(R.id.flag_img);
			rowview.setTag(holder);
		} else{
			holder = (ViewHolder) view.getTag();
			rowview = view;           
		}
		
		try{
				// A font failure is logged, and the row is still bound.
				FontChanger fontChanger = new FontChanger(mContext.getAssets(), "segoeuil.ttf");
				fontChanger.replaceFonts(holder.root);
		}
		catch(Exception e)
		{
			Log.e(">FontChanger>>", ">>>Exception>>>"+e);
		}
		
		try
		{
			holder.txt.setText(objPlace.getName());
			// Logs the composed flag URL, the same one that is loaded below.
			Log.e("Flag_image", UrlUtility.BaseUrl+ objPlace.getFlagImg());
			// The URL is a plain join with no separator added, so the slash must come from BaseUrl
			// or the flag path. Glide loads asynchronously and ties the request to this ImageView,
			// so a recycled row's earlier load is replaced.
			Glide.with(mContext).load(UrlUtility.BaseUrl + objPlace.getFlagImg())
					.into(holder.flag_img);

		}catch(Exception e)
		{	
			// If binding throws, the row keeps whatever name and flag it showed before.
			Log.e("Flag_image", "Exception");
			e.printStackTrace();
			
		}

		
		return rowview;
	}
	/**
	 * Holds the row root for font replacement, the name text and the flag image.
	 */
	public class ViewHolder
	{
		LinearLayout root;
		TextView txt;
		ImageView flag_img;
	}

}
