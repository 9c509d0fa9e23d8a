/*
 * Shows the image stored at a fixed capture path, rotated by 90 or 270 degrees, and lets the user
 * keep it as a PDF, JPEG or PNG or discard it. onCreate reads the rotation flag and the capture
 * path, then starts RotateTask. RotateTask decodes the capture on a background thread, rotates it
 * and autosaves it as a timestamped PNG through saveBitmap. The rotated bitmap and the autosave's
 * filePath live in fields shared by the background step, the UI callbacks and the save helpers.
 * Back on the UI thread a Yes/No dialog appears: Yes opens a format list whose choices write the
 * file, delete the capture and go to FilesView, while No deletes both the capture and the
 * autosaved PNG.
 */
package com.obmeren.mycamerapreview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fields bMapRotate and filePath are written by RotateTask off the UI thread and read afterwards
 * by onPostExecute and the dialog listeners on the UI thread.
 */
public class Slideupdown extends Activity{
	/**
	 * Format-choice dialog, kept as a field so the item-click listener can dismiss it after a
	 * choice.
	 */
	Dialog d;
	View project_select_view;
	/**
	 * Static, so it is shared by all instances; it is set in onPostExecute just before the Yes
	 * listener uses it to inflate the format list.
	 */
	private static LayoutInflater inflater=null;
	/**
	 * Rotation selector from the launching intent: 1 means rotate by 270 degrees, any other value
	 * by 90.
	 */
	int flag;
	Bitmap bMapRotate,b;
	ProgressDialog pd;
	ImageView Whole;
	/**
	 * filePath names the PNG written by the latest successful saveBitmap call, and is null before
	 * any save or after a failed one.
	 */
	String path,filePath;
	String folderPath;
	Button btnpng,btnjpg,saveaspdf;
	/**
	 * Last timestamp used for a file name, overwritten by each save helper.
	 */
	CharSequence timeStamp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slideupdown);
		Whole =findViewById(R.id.imageView1);
		// Bundle.getInt returns 0 when the "flag" extra is absent, which selects the 90 degree
		// rotation.
		flag= getIntent().getExtras().getInt("flag");
		path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Asw/"+"screeshot.png";
		folderPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Asw/";
        // Decoding and rotating run off the UI thread, and the results are picked up in
        // onPostExecute.
        new RotateTask().execute();
		
	}
	/**
	 * Holds the decode, rotate and autosave steps, passing data through the activity's fields
	 * rather than parameters or a result value.
	 */
	public class RotateTask extends AsyncTask<Void, Void, Void>
    {
		  @Override
	        protected void onPreExecute() {
	          
	            super.onPreExecute();
	            pd = new ProgressDialog(Slideupdown.this);
	            pd.setTitle("Scanning");
	            pd.setMessage("Please Wait");
	            pd.setIndeterminate(true);
	            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
	            pd.setCancelable(false);
	            pd.show();
	        }

		@Override
		protected Void doInBackground(Void... params) {
			try {
				 // path and folderPath are set in onCreate before execute, so the capture name here
				 // always matches the file deleted by every dialog choice below.
				 b = BitmapFactory.decodeFile(path);
	      	    Matrix mat = new Matrix();
	      	    // Example: with flag 1 a 1080 by 1920 bitmap is turned 270 degrees; any other flag
	      	    // turns it 90 degrees. Both turns swap width and height, giving 1920 by 1080.
	      	    if (flag==1){
	      	    	mat.postRotate(270);
	      	    }
	      	    else{
	      	    	mat.postRotate(90);
	      	    }
	      	    
	      	 // A null decode result makes b.getWidth() throw; the catch below absorbs it, leaving
	      	 // bMapRotate and filePath null.
	      	 bMapRotate = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mat, true);
	      	 // On success filePath holds the new timestamped PNG path, which the PDF branch embeds
	      	 // and the No button deletes.
	      	 saveBitmap(bMapRotate);
			} catch (Exception e) {
				// Failures are only logged here; onPostExecute detects them through filePath being
				// null.
				e.printStackTrace();
			}
	   	
			return null;
		}
		 @Override
		 protected void onPostExecute(Void result) {
		      
	            super.onPostExecute(result);
	            if (pd != null) {
	                pd.dismiss();
	            }
	            // After a failure bMapRotate is null and the ImageView is cleared.
	            Whole.setImageBitmap(bMapRotate);
	            // filePath is null when the capture could not be read or the autosave failed.
	            if (filePath == null) {
	                Toast.makeText(Slideupdown.this, "image not saved", Toast.LENGTH_SHORT).show();
	                return;
	            }
	    		// Stored before the builder so the Yes listener can inflate the format list layout
	    		// later.
	    		inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	 
	    			AlertDialog.Builder builder = new AlertDialog.Builder(Slideupdown.this);
					builder.setMessage("Do You Want to Save Your Image")
					.setTitle("Image Saved")
					.setCancelable(false)
					.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
					@Override
					@SuppressLint("InflateParams")
					public void onClick(DialogInterface dialog, int id) {
/// choose to save PDF ,Png ,Jpeg ,Jpg						
				String[] values=new String[]{"Save in PDF","Save As Jpg","Save As Png","Save As Jpeg"	};
				ArrayList<String> list = new ArrayList<String>();
				for (int i=0;i<values.length;i++){
			        list.add(values[i]);
					}
				ArrayAdapter<String> adt=new ArrayAdapter<String>(Slideupdown.this,android.R.layout.simple_list_item_1,list);				
					project_select_view = inflater.inflate(R.layout.project_inapp,null);				   
				    final ListView lv=project_select_view.findViewById(R.id.listView_project_inapp);				    
				    lv.setAdapter(adt);
				    // Field d holds this Dialog. Inside the PDF branch a local Document also named
				    // d hides it, but the dismiss calls in the other branches and after the if
				    // chain reach the Dialog.
				    d=new Dialog(Slideupdown.this); 
				    d.requestWindowFeature(Window.FEATURE_NO_TITLE); 		  
				    d.setContentView(project_select_view);
					d.setTitle("Choose Format");
				    d.setCancelable(false);
				    d.show();	  
					             
					   lv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								if (position==0)
						         {
						         	Document d = new Document();
									int indentation = 0;
									try {
										// The output name is fixed, so each PDF save replaces the
										// previous image.pdf in the same folder.
										PdfWriter.getInstance(d, new FileOutputStream(folderPath+"image.pdf"));
										d.open();	
								        // Embeds the autosaved PNG read back from filePath, not
								        // bMapRotate itself.
								        Image image = Image.getInstance(filePath);
								        /////Scale to width or height
										float scaler = ((d.getPageSize().getWidth() - d.leftMargin()
								                - d.rightMargin() - indentation) / image.getWidth()) * 100; 
										image.scalePercent(scaler);
										d.add(image);
										// close() finishes writing the PDF; the toast and
										// navigation follow only when no step threw.
										d.close();
										Toast.makeText(Slideupdown.this, "image saved", Toast.LENGTH_SHORT)
										.show();
										Intent i=new Intent(Slideupdown.this,FilesView.class);
										startActivity(i);
										String filepath_1=Environment.getExternalStorageDirectory().getAbsolutePath().toString()+"/Asw/"+"screeshot.png";
										File f=new File(filepath_1);
										if(f.exists())
										{
											f.delete();
										}
										finish();
									} catch (Exception e) {
										e.printStackTrace();
										// Removes a partly written PDF so the folder does not keep
										// a broken file.
										new File(folderPath+"image.pdf").delete();
										Toast.makeText(Slideupdown.this, "image not saved", Toast.LENGTH_SHORT).show();
									}
								}
						         else if(position==1)
						         {
						        	 // Only the capture is removed here; the autosaved PNG stays
						        	 // alongside the new JPEG.
						        	 String filepath_1=Environment.getExternalStorageDirectory().getAbsolutePath().toString()+"/Asw/"+"screeshot.png";
										File f=new File(filepath_1);
										if(f.exists())
										{
											f.delete();
										}
									// saveBitmapAsJpeg writes to its own local filePath, so the field
									// still names the PNG that was autosaved in the background.
									if (!saveBitmapAsJpeg(bMapRotate)) {
										// On failure only the format dialog closes and the
										// activity stays open, with the capture already deleted.
										Toast.makeText(Slideupdown.this, "image not saved", Toast.LENGTH_SHORT).show();
										d.dismiss();
										return;
									}
									
									Toast.makeText(Slideupdown.this, "image saved", Toast.LENGTH_SHORT)
								.show();
									Intent i=new Intent(Slideupdown.this,FilesView.class);
									startActivity(i);
									finish();
						         }
						         else if(position==2)
						         {
						        	 String filepath_1=Environment.getExternalStorageDirectory().getAbsolutePath().toString()+"/Asw/"+"screeshot.png";
										File f=new File(filepath_1);
										if(f.exists())
										{
											f.delete();
										}
						        	 // Writes a second PNG with a fresh timestamp and replaces
						        	 // filePath. If the timestamp matches the autosave's second,
						        	 // the same file is overwritten.
						        	 if (!saveBitmap(bMapRotate)) {
										Toast.makeText(Slideupdown.this, "image not saved", Toast.LENGTH_SHORT).show();
										d.dismiss();
										return;
									}
									Toast.makeText(Slideupdown.this, "image saved", Toast.LENGTH_SHORT)
								.show();
									Intent i=new Intent(Slideupdown.this,FilesView.class);
									startActivity(i);
									finish();
						         }
						         else
						         {
						        	 String filepath_1=Environment.getExternalStorageDirectory().getAbsolutePath().toString()+"/Asw/"+"screeshot.png";
										File f=new File(filepath_1);
										if(f.exists())
										{
											f.delete();
										}
						        	 // Behaves like position 1: "Save As Jpeg" also produces a
						        	 // .jpg file.
						        	 if (!saveBitmapAsJpeg(bMapRotate)) {
										Toast.makeText(Slideupdown.this, "image not saved", Toast.LENGTH_SHORT).show();
										d.dismiss();
										return;
									}
									Toast.makeText(Slideupdown.this, "image saved", Toast.LENGTH_SHORT)
								.show();
									Intent i=new Intent(Slideupdown.this,FilesView.class);
									startActivity(i);
									finish();
						         }
								
								// Reached by every path except the early returns, which dismiss
								// the dialog themselves.
								d.dismiss();					
							}					
						    });
							// Closes the Yes/No dialog once the format list is showing.
							dialog.dismiss();
							}
							})
							.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								String filepath_1=Environment.getExternalStorageDirectory().getAbsolutePath().toString()+"/Asw/"+"screeshot.png";
								File f=new File(filepath_1);
								if(f.exists())
								{
									f.delete();
								}
								 // filePath is non-null here, because onPostExecute returns before
								 // building this dialog when the autosave failed. The activity
								 // stays open after both files are removed.
								 File f1 = new File(filePath);
								 if(f1.exists()) {
							         f1.delete();
							         
							        }
								dialog.dismiss();
							}
							});
					AlertDialog alert = builder.create();
					alert.show();
	        }
		 }
	/**
	 * Writes a full-quality PNG named from the current time and records its path in filePath, or
	 * sets filePath to null and returns false when the PNG could not be written.
	 */
	public boolean saveBitmap(Bitmap bitmap){

		String path = Environment.getExternalStorageDirectory() + File.separator +"Asw";
		  File dir = new File(path);
		  // The folder is created if absent so the stream below can open a file in it.
		  if (!dir.exists()) {
		    dir.mkdir();
		  }

		  // hh is the 12-hour clock with no AM/PM marker, and names have one-second resolution. A
		  // save in the same second reuses the name and overwrites that file.
		  timeStamp = DateFormat.format("MM-dd-yy hh-mm-ss",
		  new Date().getTime());
		  filePath = Environment.getExternalStorageDirectory() + File.separator + "Asw/"+timeStamp+".png";
		  File imagePath = new File(filePath);
		        try (FileOutputStream fos = new FileOutputStream(imagePath)) {
		            // PNG is lossless, so the quality value 100 has no effect on the output.
		            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
		                fos.flush();
		                return true;
		            }
		        } catch (FileNotFoundException e) {
		            Log.e("GREC", e.getMessage(), e);
		        } catch (IOException e) {
		            Log.e("GREC", e.getMessage(), e);
		        }
		        // Reached when compress returns false or the stream could not be opened or
		        // written; clearing filePath signals the failure to onPostExecute.
		        filePath = null;
		        return false;
		    }
	/**
	 * JPEG variant of saveBitmap at quality 100, returning whether the JPEG was written. The
	 * stored filePath field is left unchanged.
	 */
	public boolean saveBitmapAsJpeg(Bitmap bitmap){

		 timeStamp = DateFormat.format("MM-dd-yy hh-mm-ss",new Date().getTime());
		 String path = Environment.getExternalStorageDirectory() + File.separator +"Asw";
		   File dir = new File(path);
		   if (!dir.exists()) {
		     dir.mkdir();
		   
		  }
		  // This local filePath hides the field, so the autosaved PNG path is unchanged.
		  String filePath = Environment.getExternalStorageDirectory() + File.separator + "Asw/"+timeStamp+".jpg";
		  File imagePath = new File(filePath);
		        try (FileOutputStream fos = new FileOutputStream(imagePath)) {
		            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
		                fos.flush();
		                return true;
		            }
		        } catch (FileNotFoundException e) {
		            Log.e("GREC", e.getMessage(), e);
		        } catch (IOException e) {
		            Log.e("GREC", e.getMessage(), e);
		        }
		        // Returns false for a compress failure or an I/O error, both logged above.
		        return false;
		    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.slideupdown, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
