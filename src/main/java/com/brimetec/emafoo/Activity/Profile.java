/*
 * Shows the signed-in user's profile and lets them replace their profile picture. On each resume,
 * when online and mEditProfile is set, ProfileAPI fetches the profile JSON through VolleyResponse
 * and copies the fields into the views, the session store and Util's static fields. Tapping the
 * picture opens a camera/gallery chooser, which checks permissions before starting the picker
 * activity. onActivityResult turns the result into a local file path, shows a preview and starts
 * ImageUpload, which runs Upload's multipart POST off the main thread. The mLoadServerImage flag
 * links the two paths: a fresh pick stops the next profile response from putting the cached server
 * image over the local preview.
 */
package com.brimetec.emafoo.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.brimetec.emafoo.DataClass.PassengerDetail;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.CircleImageView;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.MaterialDialog;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.UrlUtility;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.FontChanger;
import com.brimetec.emafoo.libraryclass.VolleyResponse;
import com.whinc.widget.ratingbar.RatingBar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile extends MainActivity {
    /**
     * Static, so other classes can turn off the fetch in onResume by clearing it; nothing in this
     * class changes it.
     */
    public static boolean mEditProfile = true;
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult
     * to pick camera or gallery.
     */
    private static final int PERMISSIONS_REQUEST_READ_CAMERA = 1;
    private static final int PERMISSIONS_REQUEST_READ_GALLERY = 2;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_CAMERA = 1;
    private Context _mcontext;
    private ImageView title_img;
    private TextView title_txt;

    private CircleImageView mProfileImg;
    private TextView _mUserName;
    private TextView mRatingvalue;
    private RatingBar mRatingbar;
    TextView mChangePwd;
    /**
     * Progress dialog built in Initalize and shared by ProfileAPI and ImageUpload; its show and
     * dismiss calls are wrapped in try blocks so a failure there never stops the request or the
     * result handling.
     */
    private Dialog mDialog;
    private MaterialDialog mMaterialDialog;
    /**
     * Upload state kept in fields, so every Upload call reuses and overwrites it; boundary must be
     * the same in the Content-Type header and in the body delimiters, or the server cannot split
     * the parts.
     */
    private DataOutputStream outputStream = null;
    private String lineEnd = "\r\n";
    private String twoHyphens = "--";
    private String boundary = "*****";

    int bytesRead, bytesAvailable, bufferSize;
    byte[] buffer;
    /**
     * Caps each read at 1 * 1024 * 1024 = 1,048,576 bytes, so a 2.5 MB file goes out as two full
     * chunks and then the remainder.
     */
    int maxBufferSize = 1 * 1024 * 1024;
    private boolean shown = false;
    private int TAKE_PHOTO = 219, PICK_GALLERY = 438;
    private String profile_image_path = "";
    private String image_filepath = "";
    /**
     * Cleared after a new picture is picked so the next profile response keeps the local preview;
     * ProfileAPI sets it back to true.
     */
    boolean mLoadServerImage = true;
    ImageView edit_mob_number;
    private TextView mob_number;

    @Override
    public void Initalize() {
        // Set first because the progress dialog and the chooser below are built with this context.
        _mcontext = this;
        // Font replacement errors are swallowed so that a missing asset, or a root that is not a
        // ViewGroup, does not stop the rest of setup.
        try {
            View view = this.findViewById(R.id.root);
            FontChanger changer = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            changer.replaceFonts((ViewGroup) view);
        } catch (Exception e) {
        }

        View progressBar = View.inflate(_mcontext, R.layout.progress_bar, null);
        mDialog = new Dialog(_mcontext, R.style.NewDialog);
        mDialog.setContentView(progressBar);

        title_img = (ImageView) findViewById(R.id.title_img);
        title_img.setVisibility(View.GONE);
        title_txt = (TextView) findViewById(R.id.TitleTxt);
        title_txt.setText("Profile");
        title_txt.setVisibility(View.VISIBLE);

        mProfileImg = (CircleImageView) findViewById(R.id.register_img_profilepic);
        _mUserName = (TextView) findViewById(R.id.txt_username);
        mRatingvalue = (TextView) findViewById(R.id.RatingValueTxt);
        mRatingbar = (RatingBar) findViewById(R.id.ratingBar1);

        mob_number = (TextView) findViewById(R.id.mob_number);


        findViewById(R.id.mChangePwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Profile.this, ChangePassword.class);
                startActivity(intent);
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });


        findViewById(R.id.txt_EditProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Profile.this, RegisterActivity.class);
                intent.putExtra("type", "edit");
                startActivity(intent);
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);

            }
        });

        findViewById(R.id.edit_mob_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Profile.this, ChangeMob_num_Forgot_pwd.class);
                intent.putExtra("type", "profile");
                // Concatenating with "" turns a null session value into the text "null" rather
                // than failing.
                intent.putExtra("user_id", "" + SessionManager.getSession(Util.session_USERID, Profile.this));
                startActivity(intent);
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);

            }
        });

        // mMaterialDialog is assigned only further down, but a click can only arrive after
        // Initalize has returned, so the field is set by then.
        mProfileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMaterialDialog.show();
            }
        });
        // Both buttons go through a permission check first; the open methods dismiss this dialog
        // once the picker is started.
        mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setTitle("Choose Picture")
                .setMessage("Choose picture using… ")
                .setPositiveButton("Camera", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        askForPermission();
                    }
                })
                .setNegativeButton("Gallery", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        askForPermissionGallery();


                    }
                }).setCanceledOnTouchOutside(true)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
    }

    /**
     * On API 23 and up only CAMERA is checked, but CAMERA and WRITE_EXTERNAL_STORAGE are requested
     * together, and the answer arrives in onRequestPermissionsResult. Below API 23, permissions
     * are granted at install time, so the camera opens directly.
     */
    private void askForPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_CAMERA);
            } else {
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    /**
     * Same pattern for the gallery: on API 23 and up the answer arrives later under request code
     * 2, and on older versions the gallery opens at once.
     */
    private void askForPermissionGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_GALLERY);
            } else {
                openGallery();
            }
        } else {
            openGallery();
        }

    }

    /**
     * Request code 3 must match the camera branch in onActivityResult.
     */
    void openCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);
        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 6007);

        startActivityForResult(intent, 3);
        mMaterialDialog.dismiss();
    }

    /**
     * Request code 2 must match the gallery branch in onActivityResult.
     */
    void openGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 2);
        mMaterialDialog.dismiss();

    }

    /**
     * Only grantResults[0] is checked; for the camera request that is CAMERA, the first entry in
     * the requested array. A denial does nothing, and the user must tap again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == PERMISSIONS_REQUEST_READ_CAMERA) {
                    openCamera();
                }
            }
            break;

            case PERMISSIONS_REQUEST_READ_GALLERY: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == PERMISSIONS_REQUEST_READ_GALLERY) {
                    openGallery();
                }
            }
            break;
        }
    }


    @Override
    protected void onResume() {
        // refreshSidemenu errors are ignored so the profile fetch below still runs.
        super.onResume();
        try {
            refreshSidemenu();
        } catch (Exception e) {
        }


        if (!Util.isConnectingToInternet(this)) {
            oToast.bottomToast(getApplicationContext(), "Please check your internet connection");
        } else {
            // Fetching on every resume means edits made in RegisterActivity, ChangePassword or the
            // mobile screen show up on return; onActivityResult runs before onResume, so after a
            // pick this fetch sees mLoadServerImage already false.
            if (mEditProfile) {
                // No reference is kept: the constructor shows the dialog and starts the request,
                // and the reply arrives in its getResult.
                new ProfileAPI("users/my_profile.json?id=" + SessionManager.getSession(Util.session_USERID, this));
            }

        }
    }

    @Override
    public int Layout() {
        return R.layout.profile_activity;
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Keeps the path in profile_image_path and shows the Uri as a square of Util.getSize(this,
     * 100), center-cropped and rounded, with the avtar image if loading fails.
     */
    public void loadImage(Uri uri, String profileImgPath) {

        int PROFILE_IMAGE_SIZE = Util.getSize(this, 100);

        profile_image_path = profileImgPath;
        Picasso.with(this).load(uri).centerCrop().resize(PROFILE_IMAGE_SIZE, PROFILE_IMAGE_SIZE).transform(new RoundedTransformation(PROFILE_IMAGE_SIZE, 4)).error(R.mipmap.avtar).into(mProfileImg);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                Bitmap bmp = null;
                // With no output Uri given to the capture intent, the camera returns only a small
                // bitmap in the "data" extra, so it is first written out through Util.getImageUri
                // to get a file path for the upload.
                bmp = (Bitmap) data.getExtras().get("data");
                System.gc();

                Uri uri = null;
                uri = Util.getImageUri(this, bmp);
                data.getData();
                image_filepath = Util.getRealPathFromURI(uri, getApplicationContext());

                // The preview is decoded from the stored file, scaled down to about 300x300 by
                // ShrinkBitmap, instead of using the returned bitmap.
                Bitmap profileImage = ShrinkBitmap(image_filepath, 300, 300);
                mProfileImg.setImageBitmap(profileImage);
                image_filepath = Util.getRealPathFromURI(uri, getApplicationContext());
                // The upload runs at the same time as the preview; its outcome is shown only as a
                // toast.
                new ImageUpload(image_filepath).execute();
                Log.e(">>image_filepath>", ">>>image_filepath>>" + image_filepath);
                mLoadServerImage = false;
            } else if (requestCode == 2) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor =
                        getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // Assumes the picked Uri returns one row with a DATA column; the path is what
                // Upload reads. A provider with no path there (cloud or recent media stores) gets
                // its content copied to a cache file.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                image_filepath = cursor.getString(columnIndex);
                cursor.close();
                // Falls back to Util.getRealPathFromURI when the DATA column held no path.
                if (image_filepath == null)
                    image_filepath = Util.getRealPathFromURI(selectedImage, getApplicationContext());
                Log.e(">>image_filepath>", ">>>image_filepath>>" + image_filepath);


                // The preview loads from the content Uri, so it can show even if the path later
                // fails to upload.
                loadImage(selectedImage, image_filepath);

                new ImageUpload(image_filepath).execute();
                mLoadServerImage = false;


            }
        }
    }


    /**
     * Decodes in two passes: the first, with inJustDecodeBounds set, reads only the size; the
     * second decodes with a sample size. Example: a 4000x3000 file with a 300x300 target gives
     * widthRatio ceil(13.33) = 14 and heightRatio 10, so 14 is chosen. The decoder rounds that
     * down to 8 and returns 500x375.
     */
    Bitmap ShrinkBitmap(String file, int width, int height) {

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);

        int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (float) height);
        int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) width);

        // If both ratios are 1 or less, the image is no bigger than the target and is decoded at
        // full size.
        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                bmpFactoryOptions.inSampleSize = heightRatio;
            } else {
                bmpFactoryOptions.inSampleSize = widthRatio;
            }
        }

        bmpFactoryOptions.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
        return bitmap;
    }

    /**
     * Result callback for VolleyResponse: the constructor sends the GET, and getResult fills the
     * screen and shared state from the reply.
     */
    public class ProfileAPI implements com.brimetec.emafoo.libraryclass.Result {
        private JSONArray Row;
        private String FareAmount;
        private JSONObject return_arr, user;

        public ProfileAPI(String url) {
            try {
                mDialog.show();
            } catch (Exception e) {
            }
            new VolleyResponse(Profile.this, ProfileAPI.this, url, null, Util.GET).execute();
        }

        @Override
        public void getResult(boolean Responsecode, String response) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }

            // The reply is parsed whatever Responsecode says; a non-JSON body or a missing key
            // jumps to the catch, leaving any steps already done in place.
            try {
                JSONObject jsonObject = new JSONObject(response);
                try {
                    // The whole raw reply is saved before any field is read, so it is stored even
                    // if parsing later fails.
                    SessionManager.saveSession(Util.session_USERDETAILS, response, Profile.this);
                } catch (Exception e) {
                }

                // Cleared before the add below, so after a successful parse the list holds just
                // this one passenger.
                Util.passengerDetail.clear();
                PassengerDetail passengerDetail = null;

                return_arr = jsonObject.getJSONObject("return_arr");
                user = return_arr.getJSONObject("user");
                // Country code and number are joined with no separator.
                mob_number.setText(user.getString("country_code") + user.getString("mobile"));
                passengerDetail = new PassengerDetail(
                        user.getString("type"),
                        user.getString("full_name"),
                        user.getString("address"),
                        user.getString("timthumb_image"),
                        return_arr.getString("Ratings"),
                        user.getString("first_name"),
                        user.getString("middle_name"),
                        user.getString("last_name"),
                        user.getString("suburb"),
                        user.getString("post_code"),
                        user.getString("email"),
                        user.getString("mobile"),
                        user.getString("country_code")

                );

                Util.passengerDetail.add(passengerDetail);
                Util.passenger = passengerDetail;
                int PROFILE_IMAGE_SIZE = Util.getSize(Profile.this, 100);

                // An empty Ratings string is passed as 0; otherwise it is read as an int.
                updateProfile(UrlUtility.BaseUrl + user.getString("timthumb_image"), return_arr.getString("Ratings").isEmpty() ? 0 : return_arr.getInt("Ratings"), user.getString("full_name"));
                if (mLoadServerImage) {

                    // NetworkPolicy.OFFLINE makes Picasso use only its cache, so an image that is
                    // not cached falls back to the avtar error image.
                    Picasso.with(Profile.this).load(UrlUtility.BaseUrl + user.getString("timthumb_image")).centerCrop().resize(PROFILE_IMAGE_SIZE, PROFILE_IMAGE_SIZE).networkPolicy(NetworkPolicy.OFFLINE).transform(new RoundedTransformation(PROFILE_IMAGE_SIZE, 4)).error(R.mipmap.avtar).into(mProfileImg);
                }
                // A picked picture skips only the response that follows its onResume; later ones
                // reload the image from cache again.
                mLoadServerImage = true;
                // The same values are kept in three places (session, Util statics, views); other
                // screens can read any of them, and mProfileChanged marks that they changed.
                SessionManager.saveSession("profile_image", user.getString("timthumb_image"), Profile.this);
                SessionManager.saveSession("rating", return_arr.getString("Ratings"), Profile.this);
                SessionManager.saveSession(Util.session_USER_NAME, user.getString("full_name"), Profile.this);
                Util.mProfileChanged = true;
                _mUserName.setText("" + Util.capitalize(user.getString("full_name")));


                Util.USER_Name = user.getString("full_name");
                Util.USER_profileimage = user.getString("timthumb_image");
                Util.USER_rating = return_arr.getString("Ratings");

                // With no rating the text shows " 0 " and the bar's count is left as it was.
                if (return_arr.getString("Ratings").isEmpty()) {
                    mRatingvalue.setText(" 0 ");
                } else {
                    mRatingvalue.setText("" + return_arr.getString("Ratings"));
                    mRatingbar.setCount(return_arr.getInt("Ratings"));
                }

                Log.e("", "***" + Util.passengerDetail.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("", "" + response);
        }
    }


    // Sends the image file as a multipart/form-data POST and returns the raw response body.
    private String Upload(String filepath) {
        // Stays "" on any exception, which ImageUpload's JSON parse rejects, so the user sees the
        // try-again toast.
        String result = "";
        FileInputStream fileInputStreamReader = null;
        HttpURLConnection conn = null;
        try {

            // Opened before the connection, so a bad path fails before anything is sent.
            fileInputStreamReader = new FileInputStream(filepath);

            URL url = null;

            // The user id goes in the query string; the POST body carries only the file part.
            url = new URL(UrlUtility.BaseUrl + "users/edit_profile_picture.json?id=" + SessionManager.getSession(Util.session_USERID, this));
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            outputStream = new DataOutputStream(conn.getOutputStream());
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            // The file field is named profile_image, and its filename is the full local path.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"profile_image\";filename=\"" + filepath + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            // Chunk sizes come from available(); once it reports 0, the read of length 0 returns 0
            // and the loop ends.
            bytesAvailable = fileInputStreamReader.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];
            bytesRead = fileInputStreamReader.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStreamReader.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStreamReader.read(buffer, 0, bufferSize);
            }

            outputStream.writeBytes(lineEnd);
            // The closing delimiter, with hyphens after the boundary, ends the multipart body.
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);


            // Asking for the response message sends the request and reads the status line before
            // the body is read.
            conn.getResponseMessage();
            fileInputStreamReader.close();
            outputStream.flush();

            InputStream s = conn.getInputStream();
            StringBuffer sb = new StringBuffer();
            int ch;
            // Each byte is turned into one char, so the reply is read as one byte per character.
            while ((ch = s.read()) != -1) {
                sb.append((char) ch);
            }

            result = sb.toString();
            outputStream.close();

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Runs after success or failure; close errors are ignored because a stream may be null
            // or already closed, and the connection is released.
            try { fileInputStreamReader.close(); } catch (Exception e) { }
            try { outputStream.close(); } catch (Exception e) { }
            if (conn != null) conn.disconnect();
        }
        return result;
    }


    /**
     * Runs Upload off the main thread and reports the server's msg field, or asks to try again when
     * there is no reply to read; the progress dialog is shown before and dismissed after.
     */
    public class ImageUpload extends AsyncTask<Void, Void, Void> {
        /**
         * Its own copy of the path, taken when the task is created, so later changes to the
         * activity's field do not affect this upload.
         */
        private String image_filepath;
        String result = "";

        public ImageUpload(String image_filepath) {
            this.image_filepath = image_filepath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread; result is read only in onPostExecute, back on the main
            // thread.
            result = Upload(image_filepath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }

            try {
                JSONObject jsonObject = new JSONObject(result);

                // Both outcomes show the server's msg; only success refreshes the side menu. A
                // reply without success or msg falls to the catch and the try-again toast.
                if (jsonObject.getInt("success") == 1) {
                    Toast.makeText(Profile.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    refreshSidemenu();
                } else {
                    Toast.makeText(Profile.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                oToast.bottomToast(Profile.this, "Sorry... Please try again.");
            }
        }
    }
}
