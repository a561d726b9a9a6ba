/*
 * Shows a two-tab screen (Discover and Notifications) and, when no login is stored, a bottom-sheet
 * dialog for creating a profile that is saved as a KUsers object through the Parse SDK.
 * onCreateView builds the tabs and calls userProfile, which wires the form. A camera or gallery
 * picture comes back through onActivityResult and is kept as JPEG bytes in imageProfile. Pressing
 * add validates the fields and runs setAddProfile, which checks that the username is free, saves
 * the row, stores the login through Global and then calls sendPush. The fields dialog,
 * dialogprofilePic, ivProfilePic, addprofilegender, imageProfile, parseGeo and the country pair
 * are shared by these steps; parseGeo is set at the end of onCreateView, before any save can be
 * started.
 */
package com.dortaren;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaren.model.Global;
import com.dortaren.model.kuser;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.parse.SendCallback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SettingFragment extends Fragment{
	
	/**
	 * Tabs live in R.id.realtabcontent and are managed by the child fragment manager, so the tab
	 * fragments are nested inside this one.
	 */
	private FragmentTabHost mTabHost;
	/**
	 * Filled from Global in onCreateView, overwritten from BothFragment's statics in onPreExecute,
	 * then written to the new row and back to Global after a successful save.
	 */
	String CountryName,CountryCode;
	ImageView ivProfilePic,ivCountry;
	EditText etcountry;
	Dialog dialog,dialogprofilePic;
	/**
	 * Gender as the string "true" (male) or "false" (female); it is passed as the fourth AsyncTask
	 * parameter and turned into "1"/"0" during the save.
	 */
	String addprofilegender;
	/**
	 * JPEG bytes of the most recently picked picture; stays null until one is picked, and while
	 * null no profile_url file is attached to the new row.
	 */
	private byte[] imageProfile;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to choose the
	 * gallery or camera branch.
	 */
	private static final int CAMERA_CODE = 101, GALLERY_CODE = 201;
	/**
	 * Built once from KActivity's coordinates when the view is created; both the saved
	 * currentlocation and the push payload use this value, so later location changes only reach
	 * them after the view is recreated.
	 */
	ParseGeoPoint parseGeo;
	
	  @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	       
	    }
	    @SuppressLint("NewApi")
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	    	
	    	View rootView = inflater.inflate(R.layout.setting, container, false);
			// Turns off the side menu's swipe for direction 0 while this screen is shown; the menu
			// button below opens the same side of the menu instead.
			KActivity.resideMenu.setSwipeDirectionDisable(0);
	        mTabHost = (FragmentTabHost)rootView.findViewById(android.R.id.tabhost);
	        // setup must run before addTab, otherwise the tab host has no content container for
	        // the tab fragments.
	        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
			
	        mTabHost.addTab(mTabHost.newTabSpec("discover").setIndicator("Disc"),
	        		DiscoverFragment.class, null);
	        mTabHost.addTab(mTabHost.newTabSpec("notification").setIndicator("Notifn"),
	        		NotificationFragment.class, null);
	        
	        mTabHost.getTabWidget().setStripEnabled(false);
	        
			rootView.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					KActivity.resideMenu.openMenu(0);
				}
			});

			// The loop relies on tab order: index 0 is relabelled Discover and every other index
			// Notifications, so adding or reordering tabs requires changing this branch too.
			int tabCount = mTabHost.getTabWidget().getChildCount(); // get the tab widget count.
			for (int i=0 ; i< tabCount; i++) {
				TextView tv= (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
				tv.setAllCaps(false);// keep tab title case as given
				tv.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
		        if(i == 0)
		        	tv.setText("Discover");
		        else
		        	tv.setText("Notifications");
			}
	        mTabHost.getTabWidget().setStripEnabled(false);
	        
	        CountryName= Global.getCountryName(getActivity());
	        CountryCode=Global.getCountryCode(getActivity());
	        // The profile dialog is offered only while Global reports no login, so it reappears
	        // each time this view is created until a save succeeds.
	        if(!Global.getIsLogin(getActivity()))
	        {
	        	 userProfile();
	        }
	        parseGeo = new ParseGeoPoint(KActivity.latitude, KActivity.longitude);
	    	// When KActivity.NotificationTab is set, the second tab (index 1, Notifications) is
	    	// selected instead of the default first tab.
	    	if(KActivity.NotificationTab)
	    	{
	    		mTabHost.setCurrentTab(1);
	    	}
	        return rootView;
	    }
	    
	    /**
	     * Builds the add_profile dialog as a full-width sheet anchored to the bottom with a
	     * transparent window background and a slide-up animation. The same layout serves both
	     * adding and updating: the Global.getIsLogin branches below switch the title, buttons and
	     * prefilled values.
	     */
	    protected void userProfile() {

	    	// Defaults the gender to male each time the dialog is built; the logged-in branch
	    	// below replaces it with the stored gender.
	    	addprofilegender = "true";
			dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.add_profile);
			ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setBackgroundDrawable(cd);
			
			RelativeLayout relative_dialog = (RelativeLayout) dialog.findViewById(R.id.relative_dialog);
			Animation hyperspaceJumpAnimation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
			relative_dialog.startAnimation(hyperspaceJumpAnimation1); 
			 
			final EditText etUserName = (EditText) dialog.findViewById(R.id.etUserName);
			final EditText etComment = (EditText) dialog.findViewById(R.id.etComment);
			final EditText etAge = (EditText) dialog.findViewById(R.id.etAge);
			final  TextView txt_camera  = (TextView) dialog.findViewById(R.id.txt_camera);
			final Button btExit = (Button) dialog.findViewById(R.id.btExit);
			final Button btMale = (Button) dialog.findViewById(R.id.btMale);
			final Button btFemale = (Button) dialog.findViewById(R.id.btFemale);
			final ImageView btAddMyProfile = (ImageView) dialog.findViewById(R.id.btAddMyProfile);
			
		 	etcountry = (EditText) dialog.findViewById(R.id.etCountry);
		 	ivCountry = (ImageView) dialog.findViewById(R.id.ivCountry);
			final RelativeLayout rlAddMyProfile = (RelativeLayout) dialog.findViewById(R.id.rlAddMyProfile);
			final LinearLayout llUpdateLayout = (LinearLayout) dialog.findViewById(R.id.llUpdateLayout);
	        final ImageView btUpdateMyProfile = (ImageView) dialog.findViewById(R.id.btUpdateMyProfile);
	        Button btDeleteProfile= (Button) dialog.findViewById(R.id.btDeleteProfile);
	        Button btOnPopular= (Button) dialog.findViewById(R.id.btOnPopular);
			 ivProfilePic = (ImageView) dialog.findViewById(R.id.ivProfilePic);
			etcountry.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					
					// The picker is started without a result; the chosen country reaches this
					// fragment only through BothFragment's static fields, which are read here and
					// again in onPreExecute.
					Intent intent = new Intent(getActivity(), CountryPickerActivity.class);
					getActivity().startActivity(intent);
				}
			});
			
			// The country field and flag are read from BothFragment's static values, which
			// CountryPickerActivity sets; the save copies them into the CountryName and CountryCode
			// fields.
			etcountry.setText(BothFragment.CountryName);
			InputStream bitmap = null;
			try{
				// flag drawables are named after the lower-case country code
				int drawableResourceId = this.getResources().getIdentifier(
						BothFragment.CountryCode.toLowerCase(), "drawable", getActivity().getPackageName());
				// If no drawable matches the code, getIdentifier returns 0 and the flag is
				// cleared; a null BothFragment.CountryCode throws in toLowerCase and is only
				// printed.
				ivCountry.setImageResource(drawableResourceId);
				
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (bitmap != null) {
						bitmap.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		
			// For a stored login, fetches the user's KUsers row by id to show the current picture:
			// the avatar_url string wins, otherwise the profile_url file's URL is used, with
			// btnphoto shown while Picasso loads. Problems reading profile_url are ignored, and a
			// failed fetch shows an "Error" toast.
			if(Global.getIsLogin(getActivity()))
			{
				txt_camera.setText("Update Your Profile");
				btUpdateMyProfile.setImageResource(R.drawable.edit);
	    		try {
	    			ParseQuery<ParseObject> queryFire = new ParseQuery<ParseObject>("KUsers");
	    			queryFire.getInBackground(Global.getUserId(getActivity()), new GetCallback<ParseObject>() {
	    			  public void done(ParseObject arg0, ParseException e) {
	    			    if (e == null) {
	    			        String img_old = (String) arg0.get("avatar_url");
	    			        if(img_old != null)
	    			        {
	    			        	Picasso.with(getActivity()).load(img_old).placeholder(R.drawable.btnphoto).into(ivProfilePic);
	    			        }
	    			        else
	    			        {
	    			        	try
	    			        	{
	    			        		ParseFile img_new= (ParseFile) arg0.get("profile_url");
		    			        	if(img_new != null)
		    			        	{
		    			        		Picasso.with(getActivity()).load(img_new.getUrl()).placeholder(R.drawable.btnphoto).into(ivProfilePic);
		    			        	}
	    			        	}catch (Exception e2) {
								}

	    			        	
	    			        }
						
	    			    } else {
	    			    	Toast.makeText(getActivity(),"Error", Toast.LENGTH_LONG).show();
	    			    }
	    			  }
	    			});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
			if(Global.getIsLogin(getActivity()))
			{
				llUpdateLayout.setVisibility(View.VISIBLE);
				rlAddMyProfile.setVisibility(View.GONE);
				// Hides the popular-feature button once Global records that purchase, and shows it
				// otherwise.
				if(Global.getFeatureOnPopularPurchase(getActivity()))
				{
					btOnPopular.setVisibility(View.GONE);
				}else 
				{
					btOnPopular.setVisibility(View.VISIBLE);
				}
				
				etUserName.setText(Global.getUsername(getActivity()));
				etComment.setText(Global.getComment(getActivity()));
				etAge.setText(Global.getAge(getActivity()));
				// Syncs addprofilegender and the button backgrounds with the stored gender, so a
				// save without tapping a gender button keeps the existing one.
				if(Global.getisMale(getActivity()))
				{
					addprofilegender = "true";
					btMale.setBackgroundResource(R.drawable.button_selected_male);
					btFemale.setBackgroundResource(R.drawable.button_not_selected);
				}
				else
				{
					addprofilegender = "false";
					btMale.setBackgroundResource(R.drawable.button_not_selected);
					btFemale.setBackgroundResource(R.drawable.button_selected_female);
				}
			}
			
			btAddMyProfile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Validation order: username must be non-empty, then free of spaces, then age
					// must be a number of at most nine digits. The comment may be empty.
					if (etUserName.getText().toString().length() == 0) {
						
						showMessageSingleDialog(getActivity(), "Alart","Enter username");
		    		}
		    		else if(etUserName.getText().toString().contains(" ")){
		    			showMessageSingleDialog(getActivity(), "Alart","Space not allowed in username");
		    		} 
		    		
		    		else if (!etAge.getText().toString().matches("[0-9]{1,9}")) {
		    			
						showMessageSingleDialog(getActivity(), "Alart","Enter age");
					}  
		    		
		    	
		    		else
		    		{
		    			// Parameters go in the order username, comment, age, gender, and
		    			// doInBackground reads them by index 0 to 3. The age check allows 1 to 9
		    			// digits, so the largest value, 999999999, still fits the int range
		    			// (2147483647) for the later Integer.valueOf and parseInt calls; "25"
		    			// passes, "1234567890" does not. The form closes at once, and the outcome
		    			// is reported by the progress dialog and toasts.
		    			new setAddProfile().execute(etUserName.getText().toString(),etComment.getText().toString(),
    						etAge.getText().toString(),addprofilegender);
		    			dialog.dismiss();
		    		}
				}
			});
			
			
			btExit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			
			
			btMale.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Gender buttons change only the string and the two backgrounds; nothing is
					// saved until the add button is pressed.
					addprofilegender = "true";
					btMale.setBackgroundResource(R.drawable.button_selected_male);
					btFemale.setBackgroundResource(R.drawable.button_not_selected);
				}
			});
			
			btFemale.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					addprofilegender = "false";
					btMale.setBackgroundResource(R.drawable.button_not_selected);
					btFemale.setBackgroundResource(R.drawable.button_selected_female);
				}
			});
			
			
			// Opens a second bottom sheet with camera, gallery and cancel choices.
			// dialogprofilePic is replaced on every tap, and onActivityResult dismisses whichever
			// instance is current.
			ivProfilePic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogprofilePic = new Dialog(getActivity());
					dialogprofilePic.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogprofilePic.setContentView(R.layout.image); 
					ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
					dialogprofilePic.getWindow().setGravity(Gravity.BOTTOM);
					dialogprofilePic.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					dialogprofilePic.getWindow().setBackgroundDrawable(cd);
					
					RelativeLayout relative_dialog = (RelativeLayout) dialogprofilePic.findViewById(R.id.relative_dialog );				
					Animation hyperspaceJumpAnimation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
					relative_dialog.startAnimation(hyperspaceJumpAnimation1); 
					
					TextView txt_camera = (TextView) dialogprofilePic.findViewById(R.id.txt_camera); 
					TextView txt_gallery = (TextView) dialogprofilePic.findViewById(R.id.txt_gallery); 
					TextView txt_cancel = (TextView) dialogprofilePic.findViewById(R.id.txt_cancel); 
					
					txt_camera.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent cameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// No output Uri is given, so the camera returns only a small thumbnail
							// in the "data" extra, which the CAMERA_CODE branch reads.
							startActivityForResult(cameraIntent, CAMERA_CODE);
						}
					});
					
					txt_gallery.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, GALLERY_CODE);
						}
					});
					txt_cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dialogprofilePic.dismiss();
						}
					});
					
					// Tapping the sheet's root layout also closes it, in the same way as the
					// cancel choice.
					relative_dialog.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialogprofilePic.dismiss();
						}
					});
					
					dialogprofilePic.show();
				}

			}); 
		
			dialog.show();
			
		}
	  
	    /**
	     * Shows a non-cancelable alert whose only way out is OK; a null or blank message shows
	     * nothing, since for example "  " trims to length 0.
	     */
	    public static final void showMessageSingleDialog(Context contex, String title, String message){
			if (message == null || message.trim().length() <= 0)
				return;

			AlertDialog.Builder builder = new AlertDialog.Builder(contex);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.show();
		}
		
		/**
		 * Sends an UPDATE_STATUS push to every installation whose UniqueId differs from this
		 * device's ANDROID_ID. The payload carries name, gender (the "1"/"0" string from the
		 * save), age as an int, and the coordinates of parseGeo. A non-numeric age makes parseInt
		 * throw, the outer catch prints it, and nothing is sent; the send result is only logged.
		 */
		private void sendPush(String username,String ismale,String age,ParseGeoPoint parseGeo) {
			try {
				
				String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
						Settings.Secure.ANDROID_ID); 
	
				ParseQuery<ParseInstallation> query = ParseInstallation.getQuery();
				query.whereNotEqualTo("UniqueId", android_id);
	
				JSONObject jObj = new JSONObject();
				jObj.put("name", username);
				jObj.put("gender",ismale);
				jObj.put("age", Integer.parseInt(age));
				
				jObj.put("action", "UPDATE_STATUS");
				jObj.put("latitude", parseGeo.getLatitude());
				jObj.put("longitude", parseGeo.getLongitude());
				
				ParsePush push = new ParsePush();
				push.setData(jObj);
				push.setQuery(query);
				push.sendInBackground(new SendCallback() {
					
					@Override
					public void done(ParseException arg0) {
						if (arg0 == null) {
							Log.e("PushReceiver", "SEnd: ");
	      
						} else {
							arg0.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// if request code is same we pass as argument in startActivityForResult
			if (resultCode == Activity.RESULT_OK){
				if (requestCode == GALLERY_CODE) {
					try {
						// The selected file path is looked up through the MediaStore DATA column.
						// A null cursor or a missing column throws and shows a toast.
						Uri targetUri = data.getData();
						try {
							String[] filePathColumn = { MediaStore.Images.Media.DATA };
							Cursor cursor = getActivity().getContentResolver().query(targetUri, filePathColumn, null, null, null);
							String FilePah;
							try {
								cursor.moveToFirst();
								int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
								FilePah = cursor.getString(columnIndex);
							} finally {
								cursor.close();
							}
							Log.i("filepath", "" + FilePah);
	
							BitmapFactory.Options options = new BitmapFactory.Options();
							
							// The preview comes from the file path (the picture itself when there
							// is none), but the uploaded bytes come from the content stream of the
							// same Uri. Unlike the camera path, this image is not scaled.
							Bitmap bmpProfile = BitmapFactory.decodeFile(FilePah,options);
							InputStream stream = getActivity().getContentResolver().openInputStream(targetUri);
							Bitmap bm = BitmapFactory.decodeStream(stream);
							stream.close();
							imageProfile = getBitmapAsByteArray(bm);
							ivProfilePic.setImageBitmap(bmpProfile != null ? bmpProfile : bm);
							dialogprofilePic.dismiss();
							
							
						} catch (Exception e) {
							e.printStackTrace(); 
							Toast.makeText(getActivity(), "Something went wrong",Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(getActivity(), "Something went wrong",Toast.LENGTH_LONG).show();
					}
				} else if (requestCode == CAMERA_CODE) {
					try {
						
						Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
						// The thumbnail is stretched to exactly 200x200 without keeping its aspect
						// ratio (a 160x120 thumbnail becomes 200x200) before being stored as JPEG
						// bytes.
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, 200, 200, true);
						  imageProfile = getBitmapAsByteArray(scaledBitmap);
						  
						ivProfilePic.setImageBitmap(scaledBitmap);
						dialogprofilePic.dismiss();
					} catch (Exception e) {
						Toast.makeText(getActivity(), "Something went wrong",Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		
		/**
		 * Writes the bitmap into the MediaStore images collection, titled with the current time in
		 * milliseconds, and returns the stored entry's path parsed as a Uri.
		 */
		public Uri getImageUri(Context inContext, Bitmap inImage) {
		    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		    inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		    String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, (""+System.currentTimeMillis()), null);
		    return Uri.parse(path);
		}
		 /**
		  * Compresses at JPEG quality 80; a null bitmap gives null, which leaves imageProfile null
		  * so that no picture is uploaded.
		  */
		 public byte[] getBitmapAsByteArray(Bitmap bitmap) 
		    { 
		    	byte[] byteArray = null;
		    	
		    if(bitmap !=null)
		    {
		    	
		    	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		    	bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
		    byteArray = outputStream.toByteArray();

		    }
		    
		        return byteArray; 
		    } 
	 
	 /**
	  * onPreExecute runs on the UI thread, showing a progress dialog and copying the country
	  * statics. doInBackground only starts an asynchronous username query and returns at once; the
	  * rest of the save happens in the Parse callbacks, which also dismiss the progress dialog.
	  */
	 private class setAddProfile extends AsyncTask<String, Void, String> {
		/**
		 * Copies of the task parameters kept as fields so the nested callbacks can read them;
		 * ismale is rewritten from "true"/"false" to "1"/"0" during the save.
		 */
		String username,comment,age,ismale;
			/**
			 * Shadows the fragment's dialog field, so inside this task dialog always means the
			 * progress dialog, not the profile form.
			 */
			ProgressDialog dialog;
			ParseFile image = null;
			 ArrayList<kuser> listUserRes;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = new ProgressDialog(getActivity());
					dialog.setMessage("Loading...");
					dialog.show();
					CountryName = BothFragment.CountryName;
					CountryCode = BothFragment.CountryCode;
					
					listUserRes = new ArrayList<kuser>();
				}



			@Override
			protected String doInBackground(String... param) {
				username = param[0];
				comment = param[1];
				age = param[2];
				ismale = param[3];
				
				
				// Usernames must be unique by exact match: if any KUsers row already has this
				// username, for example one row for "alex", the size is 1 and the save stops with
				// a toast.
				ParseQuery<ParseObject> queryP = ParseQuery.getQuery("KUsers");
				queryP.whereEqualTo("username", username);
				queryP.findInBackground(new FindCallback<ParseObject>() {					
				@Override
						public void done(final List<ParseObject> arg0, ParseException arg1) {
							if (arg1 == null) {
								if(arg0.size()>0){
									dialog.dismiss();
									Toast.makeText(getActivity(),"User already available", Toast.LENGTH_LONG).show();
								}else{
									
								final ParseObject user_table = new ParseObject("KUsers");
								user_table.put("username", username);
								user_table.put("comment", comment);
								user_table.put("age", Integer.valueOf(age));
								// New rows start with popularity 0 and both purchase dates set to
								// the fixed string 0001-01-01 00:00:00, written in the same
								// yyyy-MM-dd HH:mm:ss layout used below.
								user_table.put("popularity", 0);
								user_table.put("all_list_purchased_date", "0001-01-01 00:00:00");
								user_table.put("popular_purchased_date", "0001-01-01 00:00:00");
								user_table.put("currentlocation",parseGeo);
								user_table.put("country", CountryName);
								user_table.put("code", CountryCode);
								// The current time is formatted by Global.getDate and parsed back
								// with the yyyy-MM-dd HH:mm:ss pattern into a Date; if the string
								// does not match that pattern, parse throws and
								// last_time_connected_new is left unset.
								String date = Global.getDate(System.currentTimeMillis());
								String format = "yyyy-MM-dd HH:mm:ss";
								SimpleDateFormat formater = new SimpleDateFormat(format);										
								try {
									Date parsedDate = formater.parse(date);
									user_table.put("last_time_connected_new",parsedDate);
								} catch (Exception e) {
								}										
											
								boolean checkmale = false;
								// The "true"/"false" string from the gender buttons becomes 1 or 0
								// for is_male. For example, "true" gives is_male = 1 and isMale = true.
								// After this step ismale holds "1" or "0", so sendPush sends the
								// digit, not the word.
								if (ismale.equalsIgnoreCase("true")) {
									ismale = "1";
									checkmale = true;
								} else {
									ismale = "0";
									checkmale = false;
								}
								
								user_table.put("is_male", Integer.valueOf(ismale));
								if(imageProfile != null)
								{
								// The picture file is uploaded in the background, and the row
								// saved below refers to it through profile_url.
								image = new ParseFile("avtar.png", imageProfile);
								image.saveInBackground();
								}
								if (image != null) {
									user_table.put("profile_url", image);
								}
								// A final copy is needed because the anonymous SaveCallback can
								// capture only final locals.
								final boolean isMale = checkmale;
								user_table.saveInBackground(new SaveCallback() {

									@Override
									public void done(ParseException arg0) {
										// On success, the country and the login (new objectId,
										// username, comment, age, gender) are stored through
										// Global and the push is sent; on failure nothing is
										// stored, so the user stays logged out and the form will
										// be offered again.
										dialog.dismiss();
										if (arg0 == null) {
									
											Global.setCountryName(getActivity(), CountryName);
								        	
								        	Global.setCountryCode(getActivity(), CountryCode);
								        	user_table.getObjectId();
											Global.setLoginInfo(getActivity(),
																true,user_table.getObjectId(),
																username,
																comment,
																age, isMale);
											sendPush(username,ismale,age,parseGeo);

										} else {
											arg0.printStackTrace();
											
											Toast.makeText(getActivity(),"Error", Toast.LENGTH_LONG).show();
										}
										
									}
								});
								}
								
							} else {
								arg1.printStackTrace();
								dialog.dismiss();
								Toast.makeText(getActivity(),"Error", Toast.LENGTH_LONG).show();
							}
						}
					});
				

				// The returned value carries nothing, and onPostExecute adds no work beyond the
				// superclass call.
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			}
		}
}
