/*
 * Lets the user write a lost item note and posts it as a help complaint for the logged-in user,
 * showing the server's message on success. The submit button builds the parameters and constructs
 * Add_Complaint, which shows a spinner and sends the request. Its getResult callback hides the
 * spinner, reads return.msg and finishes the host activity.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment Description: lets the user submit a lost item complaint
 */

public class Fragment_LostItems extends Fragment {
    private Context _mcontext;

    private EditText txt_note;
    private Button btn_submit;

    private Dialog pDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is used for the toasts, and later for the request, so they
        // remain usable after the fragment's view goes away; the dialog needs the activity's window.
        _mcontext = getActivity().getApplicationContext();

        View v = View.inflate(_mcontext, R.layout.progress_bar, null);
        pDialog = new Dialog(getActivity(), R.style.NewDialog);
        pDialog.setContentView(v);


        View view = inflater.inflate(R.layout.help_activity_lostitems, container, false);


        btn_submit = (Button) view.findViewById(R.id.btn_submit);

        txt_note = (EditText) view.findViewById(R.id.txt_note);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // An empty note is rejected with a toast and nothing is sent; whitespace-only text
                // still passes this length check.
                if (txt_note.getText().toString().length() != 0) {

                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("user_id", SessionManager.getSession(Util.session_USERID, _mcontext));
                    hashMap.put("type", Util.type[1]);
                    hashMap.put("description", txt_note.getText().toString());

                    // Construction alone shows the spinner and sends the request, so no reference
                    // is kept.
                    new Add_Complaint("helps/add.json", hashMap);

                } else
                    oToast.bottomToast(_mcontext, "Plaese enter your complaint");
            }
        });


        return view;
    }


    private class Add_Complaint implements Result {

        public Add_Complaint(String Url, Map<String, String> params) {

            try {
                pDialog.show();
            } catch (Exception e) {
            }
            try {
                new VolleyResponse(_mcontext, this, Url, params, Util.POST).execute();
            } catch (Exception e) {
            }

        }

        @Override
        public void getResult(boolean bStatus, String strResponse) {
            Log.e("Add_Complaint response", strResponse + "");
            try {
                pDialog.dismiss();

            } catch (Exception e) {
            }

            // On a failed request only the spinner is dismissed: the note stays in place and no
            // message is shown, so the user can submit again.
            if (bStatus) {
                try {

                    JSONObject jsonRootObject = new JSONObject(strResponse);
                    // The reply is read as {"return": {"msg": ...}}; a missing key lands in the
                    // catch and leaves the screen open.
                    JSONObject return_arr = jsonRootObject.getJSONObject("return");

                    oToast.bottomToast(_mcontext, "" + return_arr.getString("msg"));
                    // Finishing the host activity, not just this fragment, closes the whole screen
                    // once the message has been toasted.
                    getActivity().finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    }
}
