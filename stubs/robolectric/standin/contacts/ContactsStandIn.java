/*
 * Stand-in for the phone's contacts provider (a device: not rebuilt here), registered under Robolectric by the
 * plug-in library's example host: a few contacts, Chinese names among them, in an in-memory SQLite database that
 * answers the queries of Contacts.CONTENT_URI and Phone.CONTENT_URI with their selection and order. As on a phone
 * with a Chinese locale, "COLLATE LOCALIZED" orders names by their pinyin (the sort_key column), Latin and Chinese
 * names interleaved.
 */
package standin.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.robolectric.Robolectric;

public class ContactsStandIn extends ContentProvider {
    /** name, then its numbers (none: no phone number) */
    static final String[][] CONTACTS = {{"Alice", "138-0000-0011"}, {"Bob", "138 0000 0012"}, {"丁一", "13800000013"},
            {"刘洋", "13800000014"}, {"王芳", "13800000015", "13900000015"}, {"赵敏", "13800000016"}, {"无号码"},
            {"Mark Chen", "13800000017"}, {"陈小", "13800000018"}, {"Bébé", "13800000019"}};

    private SQLiteDatabase db;

    public static void register() {
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table contacts (_id integer primary key, display_name text, has_phone_number integer, sort_key text)");
        db.execSQL("create table phones (_id integer primary key, contact_id integer, data1 text)");
        for (int i = 0; i < CONTACTS.length; i++) {
            db.execSQL("insert into contacts values (?, ?, ?, ?)",
                    new Object[] {i + 1, CONTACTS[i][0], CONTACTS[i].length > 1 ? 1 : 0, sortKey(CONTACTS[i][0])});
            for (int n = 1; n < CONTACTS[i].length; n++) {
                db.execSQL("insert into phones (contact_id, data1) values (?, ?)", new Object[] {i + 1, CONTACTS[i][n]});
            }
        }
        return true;
    }

    /** The name with each Chinese character in its pinyin, lower case. */
    static String sortKey(String name) {
        StringBuilder key = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            key.append(pinyin == null ? String.valueOf(c) : pinyin[0] + " ");
        }
        return key.toString().toLowerCase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getPath().startsWith("/contacts") ? "contacts" : "phones";
        String order = sortOrder == null ? null : sortOrder.replace("display_name COLLATE LOCALIZED", "sort_key");
        return db.query(table, projection, selection, selectionArgs, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
