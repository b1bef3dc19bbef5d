/*
 * Shows the trip's source, destination and estimated fare, lets the user pick a new destination
 * (re-priced on the server), and runs the ride request flow. A tap on RequestTxt calls createRide,
 * which first POSTs a new ride (RideRequest) and then shows a countdown dialog that polls the ride
 * status every second (Checkstatus). When the countdown expires, Update_Ridestatus marks the
 * request rejected and calls createRide again; because sent_ride_id is now set, this fetches
 * drivers (DriverAcccept) and asks the first one (Ask_ride), which restarts the countdown. An
 * "accepted" status opens PickPassenger. Ride data, coordinates and the may-request flag live in
 * static fields of Desination_MapActivity and Util, which these steps read and write in turn.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.refactor.lib.colordialog.PromptDialog;

import com.google.android.gms.maps.model.LatLng;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.CustomDialog;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.MaterialDialog;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.UrlUtility;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.FontChanger;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class FareEstimation extends AppCompatActivity {
	private String User_id;
	private Dialog pDialog;
	Typeface mFace;
	private TextView txt_fare_source, txt_fare_destination, txt_fare_tripcost,btn_fare_newdestination;
	protected Timer mTimer;
	private CustomDialog mDialog,mDialog_rerquest;
	private CountDownTimer countDownTimer;
	private TextView mdialog_TimerTxt;
	private TextView RequestTxt,txt_mdialog_title;
	private LinearLayout linlay_mdialog_timecount;
	private Toolbar mToolbar;
	/**
	 * Allows only one status request in flight at a time: the poll clears it before calling
	 * checkStatus, and Checkstatus.getResult sets it back whatever the outcome.
	 */
	public  boolean got_response_checkstatus=true;
	private ImageView title_img;
	private TextView title_txt;
	private Context _mcontext;
	/**
	 * Stays empty until a RideRequest reply supplies a ride_id. createRide uses it to choose
	 * between creating a new ride and fetching drivers for the existing one, and a clone_ride
	 * reply resets it to empty.
	 */
	private String sent_ride_id = "";
	/**
	 * Ensures an accepted status opens PickPassenger at most once; onResume re-arms it.
	 */
	private boolean canEnRedirect = true;
	private String userid = "";
	/**
	 * Seconds shown in the countdown dialog; timer_counter resets it to 30 before each countdown
	 * starts.
	 */
	int count_popup=20;
	private String _driver_id="";
	private ArrayList<Object> _driver_ids;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fareestimation);

		// Static handle to this screen, cleared again in onDestroy.
		Util.obj_FareEstimation=FareEstimation.this;
		try {
			View applyFont = findViewById(R.id.root);
			FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
			fontChanger.replaceFonts((ViewGroup) applyFont);
		}catch (Exception e){

		}
		_mcontext=FareEstimation.this;
		userid = SessionManager.getSession(Util.session_USERID,_mcontext);
		_driver_ids=new ArrayList<>();
		Util.can_requestride=false;
		String source="",destination="",tripcost="0";
		// Created up front so that onDestroy and timerloop_checking can cancel it without a null
		// check, even if polling never started.
		mTimer = new Timer();
		Bundle extras = getIntent().getExtras();
		// With no extras or a missing key, getString yields null and toString throws. The catch
		// then keeps the defaults for that key and for any keys after it: empty source and
		// destination, and "0" as the cost.
		try {
			 source = extras.getString("source").toString();
			 destination = extras.getString("destination").toString();
			 tripcost = extras.getString("tripcost").toString();
		}catch (Exception e){

		}
		User_id =  SessionManager.getSession(Util.session_USERID, getApplicationContext());
		 // Single progress overlay shared by every request class below; each shows it when sending
		 // and dismisses or cancels it in getResult.
		 View v = View.inflate(_mcontext, R.layout.progress_bar, null);
		pDialog = new Dialog(_mcontext, R.style.NewDialog);
		pDialog.setContentView(v);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		if (mToolbar != null) {
			setSupportActionBar(this.mToolbar);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		txt_fare_source = (TextView) findViewById(R.id.txt_fare_source);
		txt_fare_destination = (TextView) findViewById(R.id.txt_fare_destination);
		txt_fare_tripcost = (TextView) findViewById(R.id.txt_fare_tripcost);
		btn_fare_newdestination = (TextView) findViewById(R.id.btn_fare_newdestination);
		RequestTxt = (TextView) findViewById(R.id.RequestTxt);

		title_img = (ImageView) findViewById(R.id.title_img);
		title_txt = (TextView) findViewById(R.id.TitleTxt);

		txt_fare_source.setText(source);
		txt_fare_destination.setText(destination);
		txt_fare_tripcost.setText(Html.fromHtml("P "+ tripcost));
		// An empty tripcost would display just "P ", so it is replaced with "P 0".
		if(tripcost.length()==0){
			txt_fare_tripcost.setText(Html.fromHtml("P 0"));
		}

		title_img.setVisibility(View.GONE);
		title_txt.setVisibility(View.VISIBLE);
		title_txt.setText("Fare Estimate");


		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
				overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
			}
		});

		txt_fare_destination.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					newdestination(view);

			}
		});
                // canRequest_ride and ride_message are set by CalculateDistance after a
                // destination change. Disabling the button before createRide blocks a second tap
                // while a request is in progress; the responses re-enable it through buttonststus.
                RequestTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Desination_MapActivity.canRequest_ride){
					RequestTxt.setClickable(false);
					createRide();
				}else {
					RequestTxt.setClickable(true);
					if(Desination_MapActivity.ride_message.length()!=0) {
						oToast.CenterToast(_mcontext, Desination_MapActivity.ride_message);

					}
				}

			}
                });

	}

	/**
	 * Clears the static reference set in onCreate so that code outside this screen can no longer
	 * reach a destroyed activity, and stops the status poll and the countdown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Util.obj_FareEstimation=null;
		mTimer.cancel();
		if (countDownTimer != null) countDownTimer.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-arms the one-time redirect to PickPassenger whenever the screen returns to the
		// foreground.
		canEnRedirect = true;
		Util.can_cancelride=true;
	}

	/**
	 * Needs the static source text, source/destination LatLngs and Util._objtaxi to be set before
	 * it runs. With an empty destination it only shows a toast and sends nothing.
	 */
	private void createRide() {

		String type_id = SessionManager.getSession("type_id",getApplicationContext());

		if ( txt_fare_destination.getText().toString().equalsIgnoreCase("")) {
			oToast.bottomToast(getApplicationContext(), "Select your destination");
		} else {
			// First request for this screen: creates the ride server-side. The "" + prefix turns
			// the doubles and the capacity into strings for the form map.
			if(sent_ride_id.length()==0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("pickup_location", "" + Desination_MapActivity.SourceTxt.getText().toString().trim());
				params.put("pickup_location_latitude", "" + Desination_MapActivity.source_latlng.latitude);
				params.put("pickup_location_longitude", "" + Desination_MapActivity.source_latlng.longitude);
				params.put("destination_location", "" + txt_fare_destination.getText().toString());
				params.put("destination_location_latitude", "" + Desination_MapActivity.destination_latlng.latitude);
				params.put("destination_location_longitude", "" + Desination_MapActivity.destination_latlng.longitude);
				params.put("paypal_meta_id", "");
				params.put("number_of_persons", "" + Util._objtaxi.getCapacity());
				params.put("taxi_type_id", type_id);
				params.put("country",Util.Country_name);

				new RideRequest("rides/add.json?user_id=" + User_id, params);
			}else {
				new DriverAcccept("rides/sent_requests/"+sent_ride_id+"/"+User_id+"/"+type_id+".json?page=3");
			}
		}
	}

	/**
	 * Opens the place picker; the chosen place comes back in onActivityResult under the same
	 * request code.
	 */
	public void newdestination(View v) {

		Intent mIntent = new Intent(FareEstimation.this,Dropdown_countrylist.class);
		mIntent.putExtra("resultcode", Util.GET_PLACES_DESTINATION_Fare);
		startActivityForResult(mIntent,Util.GET_PLACES_DESTINATION_Fare);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// If the picker returns no data, for example on back, data is null and the first line
		// throws into the empty catch, so nothing changes. Missing coordinates fall back to 0.0.
		try {
			String region = data.getStringExtra("placename");
			double lat = data.getDoubleExtra("latitude", 0.0);
			double lng = data.getDoubleExtra("longitude", 0.0);
			Log.e(">>>place_latitude", "" + lat);
			Log.e(">>>place_longitude", "" + lng);
			LatLng destinationLatLng = new LatLng(lat, lng);

			// The decision rests on requestCode alone. The new destination is written into the
			// shared ride object and the static LatLng before CalculateDistance re-prices the trip
			// with them.
			if (requestCode == Util.GET_PLACES_DESTINATION_Fare) {
				Desination_MapActivity._objRide.setDestination_locationname(region);
				Desination_MapActivity._objRide.setDestination_location_latitude(lat + "");
				Desination_MapActivity._objRide.setDestination_location_longitude(lng + "");
				Desination_MapActivity.destination_latlng = destinationLatLng;
				txt_fare_destination.setText(region);

				Map<String, String> params = new HashMap<String, String>();
				params.put("pickup_lat", ""+Desination_MapActivity.source_latlng.latitude);
				params.put("pickup_log", "" + Desination_MapActivity.source_latlng.longitude);
				params.put("destination_lat", ""+Desination_MapActivity.destination_latlng.latitude);
				params.put("destination_log", "" + Desination_MapActivity.destination_latlng.longitude);
				params.put("taxi_type_id", Desination_MapActivity.Taxi_type_id);
				params.put("country",Util.Country_name);
				new CalculateDistance("rides/calculate_distance.json",params);
			}
		}catch (Exception e){

		}
	}
	/**
	 * Uses the ride id that RideRequest or Ask_ride stored in the shared ride object, so it only
	 * makes sense after one of them has succeeded.
	 */
	public void checkStatus() {
		// Polls the booking status of the current ride
		new Checkstatus("rides/get_ride_status.json?id=" + Desination_MapActivity._objRide.getRide_id(), null);
	}

	/**
	 * Shown when the create-ride reply's error_code contains payment_failed; OK leads to the
	 * payment registration screen, passing the user id.
	 */
	public void mNotPaidDialog(String msg, String title) {
		final MaterialDialog mMaterialDialog = new MaterialDialog(this);
		mMaterialDialog.setTitle(title).setMessage(msg).setPositiveButton("OK", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();

				startActivity(new Intent(FareEstimation.this, RegisterActivity_payment.class)
						.putExtra("user_id", User_id).putExtra("type","frm_des"));
			}
		}).setCanceledOnTouchOutside(false).show();
	}


	/**
	 * Shown when DriverAcccept reports clone_ride, after sent_ride_id has been reset. A retry
	 * therefore starts a brand new ride through RideRequest, provided canRequest_ride still holds.
	 */
	public void show_Dialog_re_Request(String message) {

		mDialog_rerquest = new CustomDialog(FareEstimation.this);
		mDialog_rerquest.setContentView(R.layout.view_retrypopup);
		try {
			View applyFont = mDialog_rerquest.findViewById(R.id.root);
			FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
			fontChanger.replaceFonts((ViewGroup) applyFont);
			mFace = Typeface.createFromAsset(getAssets(), "segoeuil.ttf");
		}catch (Exception e){

		}
		mDialog_rerquest.setCanceledOnTouchOutside(false);
		mDialog_rerquest.setCancelable(false);
		Button mRetryButton = (Button) mDialog_rerquest.findViewById(R.id.btn_retry);
		Button mCancelButton = (Button) mDialog_rerquest.findViewById(R.id.btn_cancel);
		TextView mMessage_txt = (TextView)mDialog_rerquest.findViewById(R.id.txt_message);
		mMessage_txt.setText(message);

		mDialog_rerquest.getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		mDialog_rerquest.getWindow().setLayout(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					mDialog_rerquest.dismiss();

			}
		});

		// Button Listeners
		mRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// performClick runs the RequestTxt listener exactly as a user tap would, including
				// the canRequest_ride check.
				mDialog_rerquest.dismiss();
				RequestTxt.setClickable(true);
				RequestTxt.performClick();
			}
		});

			mDialog_rerquest.show();


	}


	public void show_ErrDialog(String msg, String title) {
		final MaterialDialog mMaterialDialog = new MaterialDialog(this);
		mMaterialDialog.setTitle(title).setMessage(msg).setPositiveButton("OK", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();
			}
		}).setCanceledOnTouchOutside(false).show();
	}

	/**
	 * Runs on the Timer's own thread: the first tick comes after 1000 ms, then one tick per 1000
	 * ms. For example, if the reply to the 1 s tick arrives at 3.5 s, the ticks at 2 s and 3 s
	 * send nothing and the next request goes out at 4 s.
	 */
	public void timerloop_checking() {

		try {

			// The previous Timer (the one from onCreate, or an earlier poll) is cancelled before
			// it is replaced, so its thread ends.
			mTimer.cancel();
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new TimerTask() {
				public void run() {

					Util.Clearallcache(FareEstimation.this);
					if(got_response_checkstatus) {

						// Cleared before the call, so a reply handled at once still sets it back.
						got_response_checkstatus=false;
						checkStatus();
					}

				}
			}, 1000, 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog views it touches are set in show_Dialog_counter, which must have run first.
	 * Ask_ride also calls it again to restart the countdown in an open dialog.
	 */
	public void timer_counter() {

		linlay_mdialog_timecount.setVisibility(View.VISIBLE);
		txt_mdialog_title.setText("Waiting for Driver Response ");
		count_popup=30;
		mdialog_TimerTxt.setText("00 : "+count_popup);


		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// A request cancelled before this second is up starts no countdown.
				if (!mDialog.isShowing()) return;
				// The 32000 ms span outlasts the 31 values from 30 down to 0, so the display
				// reaches "00 : 00" before onFinish fires.
				countDownTimer = new CountDownTimer(32000, 1000) {
					public void onTick(long millisUntilFinished) {
						Log.e("", "onTick():::::");

						String text_counter = "" + count_popup;
						// Pads one-digit values so that 9 seconds shows as "00 : 09".
						if (text_counter.length() == 1) {
							text_counter = "0" + text_counter;
						}
						mdialog_TimerTxt.setText("00 : " + text_counter);

						// Holds the count at 0 on any remaining ticks instead of going negative.
						if (count_popup == 0) {
						} else {
							count_popup--;
						}

					}

					// No acceptance within the countdown: polling stops and the request is posted
					// as rejected. Update_Ridestatus then calls createRide, which asks for the
					// next driver while the dialog stays open with a new title.
					public void onFinish() {
						mTimer.cancel();
						countDownTimer.cancel();

						String ride_id = Desination_MapActivity._objRide.getRide_id();
						String id = Desination_MapActivity._objRide.getid();
						String userId = SessionManager.getSession(Util.session_USERID, _mcontext);
						Map<String, String> params = new HashMap<>();
						params.put("duration", "");
						params.put("status", "rejected");

						// Uses the request's id, not its ride_id, in the path.
						new Update_Ridestatus("rides/update_ride_status/" +id+ ".json",params,"Driver has not accepted your request, please request again.");

						linlay_mdialog_timecount.setVisibility(View.INVISIBLE);
						txt_mdialog_title.setText("Trying to contact Next Driver...");

						try {
							pDialog.show();
						}catch (Exception e){

						}
					}
				}.start();
			}
		}, 1000);


	}
	/**
	 * Builds the full-screen, non-cancellable waiting dialog. Its views must be looked up before
	 * timerloop_checking and timer_counter run, because both use them.
	 */
	public void show_Dialog_counter() {

		mDialog = new CustomDialog(FareEstimation.this);
		mDialog.setContentView(R.layout.include_timer);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mdialog_TimerTxt = (TextView) mDialog.findViewById(R.id.TimerTxt);
		txt_mdialog_title = (TextView) mDialog.findViewById(R.id.txt_mdialog_title);
		linlay_mdialog_timecount = (LinearLayout)mDialog.findViewById(R.id.linlay_mdialog_timecount);
		linlay_mdialog_timecount.setVisibility(View.VISIBLE);
		txt_mdialog_title.setText("Waiting for Driver Response ");
		TextView CancelRequestTxt = (TextView) mDialog.findViewById(R.id.CancelRequestTxt);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		mDialog.getWindow().setLayout(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		timerloop_checking();
		timer_counter();



		CancelRequestTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling stops polling and the countdown before the server call, so no status
				// response can open PickPassenger after the user has cancelled. In the first second
				// the countdown is not made yet, and closing the dialog keeps it from starting.
				mDialog.dismiss();
				mTimer.cancel();
				if (countDownTimer != null) countDownTimer.cancel();
				// The cancel path includes ride_id, the request id and the user id; Cancel_Ride
				// closes the dialog and navigates on success.
				String ride_id = Desination_MapActivity._objRide.getRide_id();
				String id = Desination_MapActivity._objRide.getid();
				String userId = SessionManager.getSession(Util.session_USERID, _mcontext);
				Map<String, String> params = new HashMap<>();
				params.put("reason", "");
				new Cancel_Ride("rides/cancel_ride/" + ride_id + "/" + id + "/" + userId + ".json", params);
			}
		});
		mDialog.show();
	}

	/**
	 * The string is only logged; each caller passes its own tag to tell the call sites apart in
	 * the log.
	 */
	public void buttonststus(boolean status, String no){
		Log.e(">>>&&&&&&","---"+no+">>"+status);
		RequestTxt.setClickable(status);
	}

	/** A request that failed or came back unreadable: closes its dialogs, lets the user request again and says so. */
	private void request_failed(String no) {
		try {
			pDialog.dismiss();
			mDialog.dismiss();
		} catch (Exception e) {
		}
		buttonststus(true, no);
		oToast.CenterToast(_mcontext, "Sorry... Please try again.");
	}
	/**
	 * Shows the server-supplied title and message for a refused create-ride reply that is not a
	 * payment failure.
	 */
	public void show_Dialog(String title,String content){
		PromptDialog promptDialog = new PromptDialog(this);
		promptDialog
				.setDialogType(2)
				.setAnimationEnable(true)
				.setTitleText(title)
				.setContentText(content)
				.alignCenter()
				.setCanceledOnTouchOutsides(false)
				.setCancellable(false)
				.setPositiveListener("OK", new PromptDialog.OnPositiveListener() {
					@Override
					public void onClick(PromptDialog dialog) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Reports an expired countdown as rejected and, on a parsable reply, moves on to the next
	 * driver. The message passed in is only stored.
	 */
	private class Update_Ridestatus implements Result {
		String messsage="";
		public Update_Ridestatus(String url, Map<String, String> param,String meesage) {

			try {

				pDialog.show();
			} catch (Exception e) {

			}

			try {

				messsage=meesage;

				new VolleyResponse(FareEstimation.this, this, url,param, Util.POST).execute();
			} catch (Exception e) {
			}

		}

		@Override
		public void getResult(boolean isSuccess, String result) {
				buttonststus(true,"7777");
			Log.e("CheckRiderequest>>>>> response", "" + result);
			try {
				pDialog.dismiss();
			} catch (Exception e) {

			}
			// An empty reply closes the waiting dialog. A null result throws here and is ignored.
			try {
				if(result.trim().length()==0){
					mDialog.dismiss();
				}
			}catch (Exception e){}

			if (isSuccess) {
				try {
					JSONObject returnarr = new JSONObject(result).getJSONObject("return");
					// createRide runs as soon as "return" parses, before and regardless of the
					// success value; with sent_ride_id set it fetches the next driver.
					createRide();
					String success = returnarr.getString("success");

				} catch (Exception e) {
					Log.e("Exception CheckRiderequest getResult", "" + e);
				}
			}
		}
	}

	/**
	 * The params argument is ignored; the status is always fetched with GET and no body.
	 */
	private class Checkstatus implements Result {

		public Checkstatus(String url, Map<String, String> params) {
			try {

				new VolleyResponse(FareEstimation.this, this, url,null, Util.GET).execute();
			} catch (Exception e) {
			}


		}

		@Override
		public void getResult(boolean isSuccess, String result) {
				Log.e("Checkstatus response", "" + result);
			// Set before any parsing, so a failed or unreadable reply still lets the next tick
			// poll again.
			got_response_checkstatus = true;

			if (isSuccess) {
				try {
					JSONObject returnarr = new JSONObject(result).getJSONObject("return");
					String booking_status = returnarr.getString("booking_status");

					if (booking_status.equals("accepted")) {

						// Before countDownTimer exists, in the first second of a countdown, cancel
						// throws; the inner catch still lets the redirect go ahead.
						if (canEnRedirect) {
								canEnRedirect = false;
							try {

								mTimer.cancel();
								countDownTimer.cancel();
							}catch (Exception e){

							}
								startActivity(new Intent(FareEstimation.this, PickPassenger.class).putExtra("enrouting_status", "0")
										.putExtra("destination_lat", "" + Desination_MapActivity.destination_latlng.latitude)
										.putExtra("destination_lng", "" + Desination_MapActivity.destination_latlng.longitude));
								finish();
						}
					}


				} catch (Exception e) {
					Log.e("Exception CheckRiderequest getResult", "" + e);
				}
			}
		}
	}

	/**
	 * Closes the waiting dialog whatever the outcome and shows the server's message when it can be
	 * read.
	 */
	private class Cancel_Ride implements Result {

		public Cancel_Ride(String url, Map<String, String> params) {
			try {
				Log.e("","Cancel_Ride"+url+"__params__"+params.toString());
				new VolleyResponse(FareEstimation.this, this, url,params, Util.POST).execute();
			} catch (Exception e) {
			}
		}

		@Override
		public void getResult(boolean isSuccess, String result) {
			try {
				mDialog.dismiss();
			} catch (Exception e) {

			}
			if (isSuccess) {
				try {
					JSONObject returnarr = new JSONObject(result).getJSONObject("return");
					oToast.bottomToast(_mcontext, returnarr.getString("msg"));

					// On success, the task is cleared and restarted at Source_MapActivity, so back
					// cannot return to this screen.
					if (returnarr.getString("success").equals("1")) {
						startActivity(new Intent(FareEstimation.this, Source_MapActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
					}
				} catch (Exception e) {}
			}

		}

	}

	/**
	 * Handles the create-ride reply: it copies the first driver request into the shared ride
	 * object and, if the server accepted it, opens the countdown dialog.
	 */
	public class RideRequest implements Result {

		Context mContext;

		public RideRequest(String url, Map<String, String> params) {
			try {
				pDialog.show();
			} catch (Exception e) {

			}
			new VolleyResponse(FareEstimation.this, this, url,params, Util.POST).execute();
			Log.e(">>", "RideRequest--->" + url);
			Log.e(">>", "RideRequest--->" + params);

			mContext = FareEstimation.this;
		}

		@Override
		public void getResult(boolean isSuccess, String json) {
			Log.e("**********", "--------------REquwst response---" + json);
			try {

				Log.e(">>", "RideRequest--->" + json);
				Log.e(">>>>Ride check>>","Ride check Response -- RideRequest"+json);
				pDialog.cancel();
			} catch (Exception e) {
			}
			if (isSuccess) {
				JSONObject returnarr = null;
				try {
					returnarr = new JSONObject(json).getJSONObject("return");

					// Inner try: a missing field stops filling the rest of the ride object but
					// still reaches the success check below. Rating and pickup estimates are
					// optional and have their own catches.
					try {
						JSONObject requests = returnarr.getJSONObject("requests");
						JSONObject ride_request = requests.getJSONObject("ride_request");
						Desination_MapActivity._objRide.setRide_id(ride_request.getString("ride_id"));
						sent_ride_id = ride_request.getString("ride_id");
						Desination_MapActivity._objRide.setid(ride_request.getString("id"));
						Desination_MapActivity._objRide.setUser_id(ride_request.getString("user_id"));
						Desination_MapActivity._objRide.setStatus(ride_request.getString("status"));

						JSONObject ride = requests.getJSONObject("ride");

						Desination_MapActivity._objRide.setPickup_location(ride.getString("pickup_location"));
						Desination_MapActivity._objRide.setPickup_location_latitude(ride.getString("pickup_location_latitude"));
						Desination_MapActivity._objRide.setPickup_location_longitude(ride.getString("pickup_location_longitude"));
						Desination_MapActivity._objRide.setDestination_locationname(ride.getString("destination_location"));
						Desination_MapActivity._objRide.setDestination_location_latitude(ride.getString("destination_location_latitude"));
						Desination_MapActivity._objRide.setDestination_location_longitude(ride.getString("destination_location_longitude"));
						Desination_MapActivity._objRide.setNumber_of_persons(ride.getString("number_of_persons"));
						Desination_MapActivity._objRide.setBooked_distance(ride.getString("booked_distance"));


						// Same object as ride_request above; the "user" details are nested inside
						// it.
						JSONObject riderequestuser = requests.getJSONObject("ride_request");
						JSONObject user = riderequestuser.getJSONObject("user");

						Desination_MapActivity._objRide.setFull_name(user.getString("full_name"));

						Log.e(">>", "RideRequest user.getString(\"full_name\")--->" + user.getString("full_name"));

						Desination_MapActivity._objRide.setContactnumber("" + user.getString("mobile"));
						Desination_MapActivity._objRide.setUserimage(UrlUtility.BaseUrl + user.getString("full_path_image"));


						// The "user" object's id is kept as _driver_id and added to _driver_ids.
						_driver_ids.add(user.getString("id"));
						_driver_id=user.getString("id");

						try {
							Desination_MapActivity._objRide.setRating(user.getString("avg_rate"));
						} catch (Exception e) {

						}

						try {
							JSONObject estimate_pickup_duration = ride_request.getJSONObject("estimate_pickup_duration");
							Desination_MapActivity._objRide.setEstimated_time_for_pickup(estimate_pickup_duration.getString("text"));
							Desination_MapActivity._objRide.setEstimated_value_for_pickup(estimate_pickup_duration.getString("value"));
							JSONObject estimate_pickup_distance = ride_request.getJSONObject("estimate_pickup_distance");
							Desination_MapActivity._objRide.setEstimated_distance_for_pickup(estimate_pickup_distance.getString("text"));


						} catch (Exception e) {
							Log.e("Exception@@@@@", "estimate_pickup_duration_" + e);
						}

					} catch (Exception e) {
						Log.e("Exception", "UpdateLocation got riderequest__" + e);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {


					// Needs both success "1" and a requests block. If "return" itself failed to
					// parse, returnarr is null and the NPE lands in request_failed.
					if (returnarr.getString("success").equals("1") && returnarr.has("requests")) {
						show_Dialog_counter();
					} else {
						buttonststus(true,"4444");

						// A missing error_code throws into request_failed instead of showing
						// either dialog.
						if(returnarr.getString("error_code").contains("payment_failed")){
									  mNotPaidDialog(""+returnarr.getString("msg"),returnarr.getString("title"));
						}else{
							show_Dialog(""+returnarr.getString("title"),returnarr.getString("msg"));
						}

					}
				} catch (Exception e) {
					request_failed("4445");
				}

			} else {
				request_failed("4446");
			}
			// Runs on every path, so Util._objRide always ends up pointing at the shared ride
			// object after a create-ride reply.
			Util._objRide=Desination_MapActivity._objRide;
		}
	}

	/**
	 * Asks one driver to take the existing ride. Its reply is parsed into the shared ride object
	 * the same way as RideRequest, except that the driver id is not updated.
	 */
	public class Ask_ride implements Result {

		public Ask_ride(String url) {
			try {
				pDialog.show();
			} catch (Exception e) {

			}
			new VolleyResponse(FareEstimation.this, this, url,null, Util.GET).execute();
			Log.e("", "Ask_ride--->" + url);
		}

		@Override
		public void getResult(boolean isSuccess, String json) {
			JSONObject returnarr = null;
			Log.e(">>>>Ride check>>","Ride check -- Response Ask_ride---"+json);
			try {
				pDialog.cancel();
			} catch (Exception e) {
			}

			if (isSuccess) {
				try {
					returnarr = new JSONObject(json).getJSONObject("return");

					try {
						JSONObject requests = returnarr.getJSONObject("requests");
						JSONObject ride_request = requests.getJSONObject("ride_request");
						Desination_MapActivity._objRide.setRide_id(ride_request.getString("ride_id"));
						sent_ride_id = ride_request.getString("ride_id");
						Desination_MapActivity._objRide.setid(ride_request.getString("id"));
						Desination_MapActivity._objRide.setUser_id(ride_request.getString("user_id"));
						Desination_MapActivity._objRide.setStatus(ride_request.getString("status"));

						JSONObject ride = requests.getJSONObject("ride");

						Desination_MapActivity._objRide.setPickup_location(ride.getString("pickup_location"));
						Desination_MapActivity._objRide.setPickup_location_latitude(ride.getString("pickup_location_latitude"));
						Desination_MapActivity._objRide.setPickup_location_longitude(ride.getString("pickup_location_longitude"));
						Desination_MapActivity._objRide.setDestination_locationname(ride.getString("destination_location"));
						Desination_MapActivity._objRide.setDestination_location_latitude(ride.getString("destination_location_latitude"));
						Desination_MapActivity._objRide.setDestination_location_longitude(ride.getString("destination_location_longitude"));
						Desination_MapActivity._objRide.setNumber_of_persons(ride.getString("number_of_persons"));
						Desination_MapActivity._objRide.setBooked_distance(ride.getString("booked_distance"));


						JSONObject riderequestuser = requests.getJSONObject("ride_request");
						JSONObject user = riderequestuser.getJSONObject("user");
						Desination_MapActivity._objRide.setFull_name(user.getString("full_name"));


						Desination_MapActivity._objRide.setContactnumber(user.getString("mobile"));
						Desination_MapActivity._objRide.setUserimage(UrlUtility.BaseUrl + user.getString("full_path_image"));

						try {
							Desination_MapActivity._objRide.setRating(user.getString("avg_rate"));
						} catch (Exception e) {
						}

						try {
							JSONObject estimate_pickup_duration = ride_request.getJSONObject("estimate_pickup_duration");
							Desination_MapActivity._objRide.setEstimated_time_for_pickup(estimate_pickup_duration.getString("text"));
							Desination_MapActivity._objRide.setEstimated_value_for_pickup(estimate_pickup_duration.getString("value"));
							JSONObject estimate_pickup_distance = ride_request.getJSONObject("estimate_pickup_distance");
							Desination_MapActivity._objRide.setEstimated_distance_for_pickup(estimate_pickup_distance.getString("text"));

						} catch (Exception e) {
							Log.e("Exception@@@@@", "estimate_pickup_duration_" + e);
						}

					} catch (Exception e) {
						Log.e("Exception", "UpdateLocation got riderequest__" + e);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {

					if (returnarr.getString("success").equals("1")) {
							// The 2000 ms delay comes before the wait starts. If the dialog is
							// still showing, only polling and the countdown restart inside it;
							// otherwise a new dialog is built, which starts both.
							new android.os.Handler().postDelayed(new Runnable() {
								public void run() {
									if(mDialog.isShowing()){
										timerloop_checking();
										timer_counter();
									}else{
										show_Dialog_counter();
									}
								}
							}, 2000);

					} else {
						request_failed("6666");
					}
				} catch (Exception e) {
					request_failed("6667");
				}
			} else {
				request_failed("6668");
			}
			Util._objRide=Desination_MapActivity._objRide;
		}
	}

	/**
	 * Fetches the drivers for the ride in sent_ride_id and either asks the first one, reports that
	 * none are free, or starts over when the server marks the ride clone_ride.
	 */
	public class DriverAcccept implements Result {
		private JSONObject returnarr;
		/**
		 * A new instance is made per call, so this starts false and only a "locked": true in the
		 * reply changes it.
		 */
		private boolean _mLocked=false;

		public DriverAcccept(String Url) {
			try {
				pDialog.show();
			} catch (Exception e) {

			}
			new VolleyResponse(FareEstimation.this, this, Url,null, Util.GET).execute();
			Log.e("--", "" + Url);

		}

		@Override
		public void getResult(boolean isSuccess, String json) {

			Log.e(">>", "DriverAcccept API Response---------------" + json);
			Log.e(">>>>Ride check>>","Ride check Response -- DriverAcccept"+json);


			try {

				// An empty reply closes the waiting dialog; the JSON parse below then fails and
				// ends in request_failed.
				if(json.trim().length()==0){
					mDialog.dismiss();
				}
			}catch (Exception e){}
			try {

				 returnarr = new JSONObject(json).getJSONObject("return");

				try {
					boolean locked = returnarr.getBoolean("locked");
					_mLocked=locked;
				}catch (Exception e){

				}

				// A missing clone_ride key throws and ends in request_failed. A value of "1"
				// discards the current ride id, so the next request creates a new ride.
				if (returnarr.getString("clone_ride").equals("1") ) {
					sent_ride_id="";
					mDialog.dismiss();
					buttonststus(true,"999");
					try {
						pDialog.dismiss();
					}catch (Exception e){}
					show_Dialog_re_Request("No more drivers available.Please request again");
					Log.e("On Clone",">>>>>>>>>>>>");
				}else{
					JSONArray driversarr = returnarr.getJSONArray("drivers");
					if(driversarr.length()==0){

						try {
							pDialog.dismiss();
						}catch (Exception e){}
					buttonststus(true,"333");
						show_ErrDialog("Drivers not available,Please try again later.","Sorry!");
					}else{
						Log.e("drivers.length() ask_ride","drivers.length()>>"+driversarr.length()+">>>_mLocked>>"+_mLocked);

						// Only the first driver in the list is asked; the others are ignored.
						JSONObject driver = driversarr.getJSONObject(0);
						_driver_id = driver.getString("id");

						for(int i=0;i<driversarr.length();i++) {

						}

						// The button is disabled while Ask_ride is in flight; a failed Ask_ride
						// re-enables it through request_failed.
						if(!_mLocked) {

							String ride_id = SessionManager.getSession("ride_id",FareEstimation.this);
							Log.e("",	"rides/ask_ride/" + sent_ride_id + "/" + _driver_id + ".json?user_id=" + User_id);
							Log.e(">>>>Ride check>>","Ride check -- Ask_ride---"+	"rides/ask_ride/" + sent_ride_id + "/" + _driver_id + ".json?user_id=" + User_id);
							buttonststus(false,"5555");
							new Ask_ride("rides/ask_ride/" + sent_ride_id + "/" + _driver_id + ".json?user_id=" + User_id);
						}else {

							try {
								pDialog.dismiss();
							}catch (Exception e){}
							oToast.CenterToast(_mcontext,"Sorry... Please try again.");
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				request_failed("3334");
			}
		}
	}

	/**
	 * Re-prices the trip after a destination change and sets the static flag and message that the
	 * RequestTxt listener uses to allow or refuse a request.
	 */
	public class CalculateDistance implements Result{

		private String _success = "";
		private JSONObject return_arr;
		private JSONArray Row;
		private String fareAmount;
		private String FareAmountapproximate;

		public CalculateDistance(String url, Map<String, String> params) {

			try {
				pDialog.show();
			} catch (Exception e) {

			}

			new VolleyResponse(FareEstimation.this, this, url,params, Util.POST).execute();
		}

		@Override
		public void getResult(boolean isSuccess, String result) {

			Log.e(">>>>>","CalculateDistance===="+result);
			 try {

				 pDialog.dismiss();
			 }catch (Exception e){

			 }
			try {

				return_arr = new JSONObject(result).getJSONObject("return");
				_success = return_arr.getString("success");
				// success "0" blocks requesting and stores the server's reason for the listener to
				// show. Any other value allows it and clears the reason.
				if (_success.equals("0")) {
					Desination_MapActivity.ride_message = return_arr.getString("msg");
					oToast.CenterToast(getApplicationContext(), Desination_MapActivity.ride_message);
					Desination_MapActivity.canRequest_ride=false;

				} else {
					Desination_MapActivity.canRequest_ride=true;
					Desination_MapActivity.ride_message ="";

				}

				// Displayed and stored even when success is "0". If "return" or "success" is
				// missing, the catch leaves canRequest_ride as it was.
				fareAmount = ""+return_arr.getString("fare_avg");
				txt_fare_tripcost.setText(Html.fromHtml("P "+ fareAmount));
				Desination_MapActivity._objRide.setTripcostApproximate(fareAmount);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}



	}




}
