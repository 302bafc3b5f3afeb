/*
 * Cursor adapter over contact display names that maps a letter section to the first row whose
 * name, reduced to pinyin initials, starts with that letter.
 */
package com.zendetro.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ContactAdpater extends SimpleCursorAdapter implements SectionIndexer{
	public ContactAdpater(Context context, int layout, Cursor c, String[] from, int[] to){
		super(context, layout, c, from, to);
	}
	
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	@Override
	public int getPositionForSection(int section) {
		// Scans rows from the start, returning the index of the first name whose uppercased first
		// initial equals the section character and stopping at the first greater one, which
		// assumes rows sorted by name; no match or an error gives -1, and the shared cursor is
		// left moved.
		try{
			Cursor c = getCursor();
			c.moveToPosition(-1);
			int i = -1;
			while(c.moveToNext()){
				i++;
				
				int displayNameColumn = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				String disPlayName = c.getString(displayNameColumn);
				
				disPlayName = ContactAdpater.converterToPinYin(disPlayName);
				if(disPlayName != null && !disPlayName.trim().equals("")){
		            char firstChar = disPlayName.toUpperCase().charAt(0);
		            if(firstChar==section){
		                return i;
		            }else if(firstChar>section){
		                break;
		            }
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}

	/**
	  * 汉字转换为汉语拼音首字母，英文字符不变
	  * 
	  * @param chinese
	  *            汉字
	  * @return 拼音
	  */
	private static String converterToPinYin(String chinese){
		// Each character above 128 becomes the first letter of its first pinyin reading and others
		// are kept, so a two-character Chinese name gives two letters while "Tom" stays "Tom"; a
		// format error returns null, which the caller skips.
		String pinyinString = "";
		char[] charArray = chinese.toCharArray();
	
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
	
	   try{
		    for (int i = 0; i < charArray.length; i++){
		    	// A character with no pinyin, such as an accented letter, stays as it is.
		    	String[] pinyin = charArray[i] > 128 ? PinyinHelper.toHanyuPinyinStringArray(charArray[i], defaultFormat) : null;
		    	if(pinyin != null && pinyin.length > 0){
		    		pinyinString += pinyin[0].charAt(0);
		    	}else{
		    		pinyinString += charArray[i];
		    	}
		    }
	    }catch(BadHanyuPinyinOutputFormatCombination e){
	    	e.printStackTrace();
	    	return null;
	    }
	   
	    return pinyinString;
	}
}
