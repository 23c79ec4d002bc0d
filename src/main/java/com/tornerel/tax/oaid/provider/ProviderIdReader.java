/*
 * Looks up an advertising identifier by querying a content provider whose URI and column name are
 * decrypted at run time. The first value of that column in the first row becomes the identifier.
 * It is returned in an AdInfo, or null when no row, no value or an error occurs.
 */
package com.tornerel.tax.oaid.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tornerel.tax.ByteStrings.Decryptor;
import com.tornerel.tax.oaid.OaidProvider;
import com.tornerel.tax.oaid.AdInfo;
import com.tornerel.tax.log.LogUtil;

public class ProviderIdReader extends OaidProvider {

    public ProviderIdReader(Context context) {
        super(context);
    }

    @Override
    public AdInfo fetchIdentifier() {
        LogUtil.d(Decryptor.decrypt(new byte[]{}, new byte[]{-111, -7}),
                Decryptor.decrypt(new byte[]{}, new byte[]{-28, -20}));
        // Starts empty so that a null cursor leaves an empty id, which the check after the try
        // block turns into a null return.
        String id = "";
        try {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(Uri.parse(Decryptor.decrypt(new byte[]{}, new byte[]{-106, 85})), null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        // getColumnIndex returns -1 when the column is absent, and the resulting
                        // failure is caught below.
                        id = cursor.getString(cursor.getColumnIndex(Decryptor.decrypt(new byte[]{}, new byte[]{-116, 57})));
                    } else {
                        // A cursor with no rows also ends in a null return.
                        id = null;
                    }
                } finally {
                    // Runs even when reading the row throws, so the cursor is closed on every path
                    // once it is obtained.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(Decryptor.decrypt(new byte[]{}, new byte[]{-103, 42}),
                    Decryptor.decrypt(new byte[]{}, new byte[]{115, 125}) + e);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(Decryptor.decrypt(new byte[]{}, new byte[]{}),
                    Decryptor.decrypt(new byte[]{}, new byte[]{83, 106}) + e);
        }

        // TextUtils.isEmpty is true for both null and "", covering every failure path above.
        if (!TextUtils.isEmpty(id)) {
            LogUtil.d(Decryptor.decrypt(new byte[]{}, new byte[]{}),
                    Decryptor.decrypt(new byte[]{}, new byte[]{-49, -40}) + id);
            return new AdInfo(id, false);
        }

        LogUtil.d(Decryptor.decrypt(new byte[]{}, new byte[]{}),
                Decryptor.decrypt(new byte[]{}, new byte[]{-62, 70}));
        return null;
    }
}
