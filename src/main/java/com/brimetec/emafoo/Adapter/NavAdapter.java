/*
 * Builds navigation menu rows from Navigation items. Each row gets the icon at the same index in a
 * parallel int array as a left drawable, plus the item's name. A border view separates the rows
 * and is hidden on the last one. Rows are recycled through a ViewHolder kept on the row's tag, and
 * the asset font is applied again on each bind.
 */
package com.brimetec.emafoo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimetec.emafoo.DataClass.Navigation;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.libraryclass.FontChanger;

import java.util.ArrayList;

public class NavAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<Navigation> items;
	/**
	 * Drawable resource ids, read by list position.
	 */
	private int[] icons;
	private LayoutInflater inflate;
	
	/**
	 * icons must hold at least as many entries as items, or getView throws for the extra
	 * positions.
	 */
	public NavAdapter(Context context, ArrayList<Navigation> items,int[] icons)
	{
		this.mContext=context;
		this.icons=icons;
		this.items=items;
		inflate=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount()
	{
		return items.size();
	}

	public Object getItem(int i) {
		return items.get(i);
	}

	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View view, ViewGroup viewGroup) {
		Navigation objNav=items.get(position);
		View rowview;
		final ViewHolder holder;
		if(view==null)
		{
			holder = new ViewHolder();
			// Child views are looked up only when a row is inflated. Recycled rows reuse the
			// holder from their tag.
			rowview = inflate.inflate(R.layout.nav_listitem, null);

			holder.txt=(TextView)rowview.findViewById(R.id.nav_item_txt);
			holder.root_navlist=(LinearLayout)rowview.findViewById(R.id.root_navlist);
			holder.linlay_navborder=(LinearLayout)rowview.findViewById(R.id.linlay_navborder);
			rowview.setTag(holder);
		} else{
			holder = (ViewHolder) view.getTag();
			rowview = view;           
		}
		
		try{
			// The asset font is handed to FontChanger with the row root. Any exception is
			// swallowed, and the row is still bound with its current font.
			FontChanger fontChanger = new FontChanger(mContext.getAssets(), "segoeuii.ttf");
			fontChanger.replaceFonts(holder.root_navlist);
		}
		catch(Exception e)
		{

		}

		// Indexed by list position, so icons and items must stay in the same order.
		holder.txt.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);

		// The divider is hidden only for the last row.
		if((items.size())-1==position)
		{
			holder.linlay_navborder.setVisibility(View.GONE);
		}
		else{
			// Setting VISIBLE here is needed because a recycled row may come from the last
			// position, where the border was hidden.
			holder.linlay_navborder.setVisibility(View.VISIBLE);
		}

		try
		{
			// If setting the name throws, the error is ignored and the row keeps the text of the
			// item it last showed.
			holder.txt.setText(objNav.getName());
		}catch(Exception e)
		{

		}

		
		return rowview;
	}
	/**
	 * Holds the row's text view, its root for font replacement, and its bottom border.
	 */
	public class ViewHolder
	{
		TextView txt;
		LinearLayout root_navlist;
		LinearLayout linlay_navborder;
	}

}
