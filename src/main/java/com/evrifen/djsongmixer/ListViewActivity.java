/*
 * Runs a full-screen picker that lists MP3 files from the external and internal media stores and
 * returns the chosen path to its caller. onCreate queries both stores for music entries and keeps
 * paths ending in "mp3". It takes each display name from the text after the last slash and binds
 * those names to a list view. Because filePaths and fileNames stay index-aligned, a list position
 * picks its path. Tapping an item sends that path back under the "url" extra with RESULT_OK and
 * finishes. While the screen is in front, onPause and onResume pause and restart DjMixerActivity's
 * static track and loop players through its pausedTracks and pausedLoops flags.
 */
package com.evrifen.djsongmixer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Vector;

public class ListViewActivity extends Activity {
	
	class ItemClickListener implements AdapterView.OnItemClickListener {
		
		final ListViewActivity activity;
		
		ItemClickListener( ListViewActivity activity ) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			
			// The loop stops at the index equal to position, so it selects
			// filePaths.elementAt(position); a position past the end of filePaths does nothing.
			for ( int i = 0; i < activity.filePaths.size(); i++ ) {
				
				if( i == position ) {
					
					activity.selectedPath = activity.filePaths.elementAt(i);
					Intent intent = new Intent();
					intent.putExtra("url", activity.selectedPath);
					activity.setResult( RESULT_OK,  intent);
					activity.finish();
					break;
				}
			}
		}
		
	}
	
	AdapterView.OnItemClickListener itemClickListener = new ItemClickListener( this );
	
	/**
	 * fileNames[i] is the last path segment of filePaths[i]; the adapter shows fileNames while
	 * clicks index filePaths, so both must be filled in the same order.
	 */
	Vector<String> fileNames = new Vector<String>();
	Vector<String> filePaths = new Vector<String>();
	
	String selectedPath;
	int selectedIndex=0;
	ListView listView;
	
	/**
	 * Runs a content query and returns null, rather than throwing, when there is no resolver or
	 * the provider throws UnsupportedOperationException. A positive limit is appended as a "limit"
	 * query parameter; 0, as passed by both calls in onCreate, leaves the URI unchanged.
	 */
	public static Cursor myquery(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, int limit) {
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
            }
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException ex) {
            return null;
        }

}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.list_view_activity);
		
		//getting tracks list
        //for found external songs:
		String[] projection = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, };
        // Keeps only rows whose IS_MUSIC flag is non-zero.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 ";
        Cursor cursor = null;
        Cursor internalCursor=null;
        
        cursor = myquery(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null,
                0);
		
        internalCursor = myquery(this, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection,
        		selection, null, null, 0);

		// A null cursor from a failed query adds nothing. Column 1 is DATA in the projection, the
		// file path, and endsWith("mp3") is case-sensitive, so "song.MP3" is skipped.
		if (cursor!=null) {
			for (int i=0; i< cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String currentPath=cursor.getString(1);
				if ( currentPath.endsWith("mp3") ){
					filePaths.addElement(currentPath);
				};
			}
			cursor.close();
		}
		// Internal matches are appended after external ones, so the list shows external files
		// first.
		if (internalCursor!=null) {
			for (int i=0; i< internalCursor.getCount(); i++) {
				internalCursor.moveToPosition(i);
				String currentPath=internalCursor.getString(1);
				if ( currentPath.endsWith("mp3") ){
					filePaths.addElement(currentPath);
				};
			}
			internalCursor.close();
		}
		
		for (int i=0; i< filePaths.size(); i++) {
			String currentPath=filePaths.get(i);
			// For "/sdcard/Music/a.mp3" the name becomes "a.mp3"; with no slash, -1 + 1 = 0 keeps
			// the whole path.
			String fileName=currentPath.substring(currentPath.lastIndexOf("/")+1);
			fileNames.addElement(fileName);
		}
		
		// setting to the list view once we have some data to show
		listView=findViewById(R.id.listView1);
		ArrayAdapter<String>adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, fileNames);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener( itemClickListener );
		
		// With no paths, the empty list stays on screen under a toast; otherwise selectedPath
		// starts at the first entry, since selectedIndex is 0.
		if ( filePaths.isEmpty() ){
			Toast.makeText( this, "no media found", Toast.LENGTH_LONG ).show();
		}else {
			selectedPath=filePaths.elementAt(selectedIndex);
			if (selectedPath.length()!=0){
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		
		//pause the tracks while user is not in the application
		for ( int i = 0; i < DjMixerActivity.trackPlayers.length; i++ ) {
			if ( DjMixerActivity.trackPlayers[i].isPlaying() ) {
				DjMixerActivity.trackPlayers[i].pause();
				DjMixerActivity.pausedTracks[i] = true;
			}
		}
		
		//pause the loops while user is not in the application also
		for ( int i = 0; i < DjMixerActivity.loopPlayers.length; i++ ) {
			if ( DjMixerActivity.loopPlayers[i].isPlaying() ) {
				DjMixerActivity.loopPlayers[i].pause();
				DjMixerActivity.pausedLoops[i] = true;
			}
		}
		
		super.onPause();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
        //play again once user return to the application
        for ( int i = 0; i < DjMixerActivity.trackPlayers.length; i++ ) {
    		// Only players whose paused flag is set restart, and clearing the flag stops a second
    		// resume from starting them again.
    		if ( DjMixerActivity.pausedTracks[i] ) {
    			DjMixerActivity.trackPlayers[i].start();
    			DjMixerActivity.pausedTracks[i] = false;
    		}
    		
    	}
        //play again once user return to the application also
        for ( int i = 0; i < DjMixerActivity.loopPlayers.length; i++ ) {
    		if ( DjMixerActivity.pausedLoops[i] ) {
    			DjMixerActivity.loopPlayers[i].start();
    			DjMixerActivity.pausedLoops[i] = false;
    		}
    		
    	}
    }

}
