/*
 * Shows a contact picker dialog on any message and reports the choice by sending
 * device.getContactsSuccess or device.getContactsError script through the stored plugin, so
 * setPlugin must run before the message. The dialog, its list and the rows come from resources
 * found by name and a cursor over contacts with a phone number. The cursor, dialog, listView and
 * id fields are shared with the search, close and item listeners; search swaps the cursor, and
 * picking a contact with several numbers replaces the dialog with a number list.
 */
package com.zendetro.mobile.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactHandler extends Handler{
	Activity ctx;
	Dialog dialog;
	ListView listView;
	Cursor cursor;
	List<Map<String, Object>> list;
	EditText displayName;
	ImageButton searchBtn;
	ImageButton closeBtn;
	int layoutId;
	int listId;
	int numberId;
	int searchbtnId;
	int closebtnId;
	int itemId;
	int nameId;
	int sideBarId;
	int styleId;
	int displayNameId;
	
	private ContactDialogPlugin plugin;
	
	private static final String LOGTAG = ContactHandler.class.getCanonicalName();
	
	public ContactHandler(Activity context){
		this.ctx = context;
	}
	
	@Override
    public void handleMessage(final Message msg) {
		// Resource ids are found by name in the activity's package; a missing name yields 0, and
		// the later lookups or casts then fail.
		styleId = this.ctx.getResources().getIdentifier("Translucent_NoTitle", "style", this.ctx.getPackageName());
		layoutId = this.ctx.getResources().getIdentifier("contacts", "layout", this.ctx.getPackageName());
    	listId = this.ctx.getResources().getIdentifier("MyListView", "id", this.ctx.getPackageName());
    	dialog = new Dialog(this.ctx, styleId);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(layoutId);
		
		listView = (ListView)this.dialog.findViewById(listId);
		
		ContentResolver cr = this.ctx.getContentResolver();
		// Only contacts with a phone number are listed, sorted by display name, the order
		// ContactAdpater's section scan relies on.
		cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, 
				null, "has_phone_number=1", null, "display_name COLLATE LOCALIZED");
		cursor.moveToFirst(); 
		
		itemId = this.ctx.getResources().getIdentifier("contact_item", "layout", this.ctx.getPackageName());
		nameId = this.ctx.getResources().getIdentifier("name", "id", this.ctx.getPackageName());
		numberId = this.ctx.getResources().getIdentifier("number", "id", this.ctx.getPackageName());
		displayNameId = this.ctx.getResources().getIdentifier("displayName", "id", this.ctx.getPackageName());
		searchbtnId = this.ctx.getResources().getIdentifier("searchBtn", "id", this.ctx.getPackageName());
		closebtnId = this.ctx.getResources().getIdentifier("closeBtn", "id", this.ctx.getPackageName());
		this.displayName = (EditText)this.dialog.findViewById(this.displayNameId);
		searchBtn = (ImageButton)this.dialog.findViewById(this.searchbtnId);
		searchBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// The old cursor is closed and unmanaged before the filtered query replaces it, so
				// the item listener reads the cursor behind the list shown.
				if(cursor != null){
					ctx.stopManagingCursor(cursor);
	            	cursor.close();
	            	cursor = null;
	            }
				String name = displayName.getText().toString();
				
				ContentResolver cr = ctx.getContentResolver();
				cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, 
						null, "display_name like ? and has_phone_number=1", new String[]{"%" + name + "%"}, "display_name COLLATE LOCALIZED");
				cursor.moveToFirst(); 
				
				ctx.startManagingCursor(cursor);
				ListAdapter listAdapter = new ContactAdpater(ctx, itemId, cursor, 
						new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[] { nameId });
				listView.setAdapter(listAdapter);
			}
		});
		
		closeBtn = (ImageButton)this.dialog.findViewById(this.closebtnId);
		closeBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				dialog.hide();
			}
		});
		
		this.ctx.startManagingCursor(cursor);
		ListAdapter listAdapter = new ContactAdpater(this.ctx, itemId, cursor, 
				new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[] { nameId });
		listView.setAdapter(listAdapter);
		
		listView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,  
	                int position, long id) { 
				dialog.cancel();  
				Cursor phonesCur = null;
				try{
					// The list position indexes the current cursor, which backs the adapter, so
					// this row is the contact tapped.
					cursor.moveToPosition(position);
					// 获取指定列的索引  
					int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
					int displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
					// 根据索引值获取联系人的 ID  
					String contactId = cursor.getString(idColumn); 
					// 根据索引值获取联系人的姓名  
					String disPlayName = cursor.getString(displayNameColumn);  
					
					// 根据联系人的 ID 获取此人的电话号码(保存联系人号码的手机表名称为：ContactsContract.CommonDataKinds.Phone.CONTENT_URI)  
					phonesCur = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,    
						null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
					
					list = new ArrayList<Map<String, Object>>();

					if (phonesCur.moveToFirst()) {  
						do {  
							// Dashes and spaces are removed, so "555-01 23" becomes "5550123".
							String phoneNumber = phonesCur.getString(phonesCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)).replace("-", "").replace(" ", "");
			
							// A contact with exactly one number is reported at once; with several,
							// each becomes a name and number map for a second pick.
							if(phonesCur.getCount()>1){
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("name", disPlayName);
								map.put("number", phoneNumber);
								list.add(map);
							}else{
								// JSONObject.quote turns each value into a quoted, escaped script
								// string literal.
								plugin.sendJavascript("device.getContactsSuccess("+JSONObject.quote(disPlayName)+","+JSONObject.quote(phoneNumber)+")");
								Log.d(LOGTAG, disPlayName+"    "+phoneNumber);
							}

						} while (phonesCur.moveToNext()); 
			        
						// The second dialog reuses the contacts layout and replaces the dialog and
						// listView fields; its side bar is hidden since the number list has no
						// index.
						if(phonesCur.getCount()>1){
							dialog = new Dialog(ctx, styleId);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(layoutId);
							listView = (ListView)dialog.findViewById(listId);
				
							SimpleAdapter adapter = new SimpleAdapter(ctx, list, itemId, new String[]{"name", "number"}, new int[]{nameId, numberId});
							listView.setAdapter(adapter);
					
							listView.setOnItemClickListener(new OnItemClickListener(){
								@Override  
						        public void onItemClick(AdapterView<?> parent, View view,  
						                int position, long id) { 
									dialog.cancel();
									try{
										Map<String, Object> map = list.get(position);
										String disPlayName = map.get("name").toString();
										plugin.sendJavascript("device.getContactsSuccess("+JSONObject.quote(disPlayName)+","+JSONObject.quote(map.get("number").toString())+")");
										Log.d(LOGTAG, map.get("name").toString()+"    "+map.get("number").toString());
									}catch(Exception e){
										plugin.sendJavascript("device.getContactsError("+JSONObject.quote(e.getLocalizedMessage())+")");
									}
								}  
							}); 
					 
							// sideBarId is set near the end of handleMessage, before the first
							// dialog is shown and so before any tap reaches here.
							ContactSideBar indexBar = (ContactSideBar) dialog.findViewById(sideBarId);
							indexBar.setVisibility(View.GONE);
							dialog.show();
						}
					}
					
					// A contact with no phone rows sends nothing; the cursor is closed here on
					// success and below on failure.
					phonesCur.close();
				}catch(Exception e){
					if(phonesCur != null){
						phonesCur.close();
					}
					plugin.sendJavascript("device.getContactsError("+JSONObject.quote(e.getLocalizedMessage())+")");
				}
			}
		});
		
		sideBarId = this.ctx.getResources().getIdentifier("sideBar", "id", this.ctx.getPackageName());
		ContactSideBar indexBar = (ContactSideBar)this.dialog.findViewById(sideBarId);
	    // The side bar is bound to the contact list view before the dialog appears.
	    indexBar.setListView(listView); 
		
	    this.dialog.show();
	    Log.d(LOGTAG, new Date().getTime()+"");
    }

	public void setPlugin(ContactDialogPlugin plugin) {
		this.plugin = plugin;
	}
}
