package com.obmeren.mycamerapreview;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the names of the files saved in the Asw folder, one to a row.
 */
public class FilesView extends ListActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> list = new ArrayList<String>();
		// listFiles gives null for a missing folder, which leaves the list empty.
		File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Asw/").listFiles();
		if (files != null){
			for (int i=0;i<files.length;i++){
				list.add(files[i].getName());
			}
		}
		// simple_list_item_1 shows each name as a single text row.
		setListAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,list));
	}
}
