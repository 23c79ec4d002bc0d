/*
 * Obtains an advertising identifier by reflection. It loads a class named by a decrypted string
 * and creates an instance with its no-argument constructor. It then calls a public method of that
 * class that takes a Context and returns the resulting string in an AdInfo, or null if any step
 * fails or the string is empty.
 */
package com.tornerel.tax.oaid.reflect;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.ByteStrings.Decryptor;
import com.tornerel.tax.oaid.OaidProvider;
import com.tornerel.tax.oaid.AdInfo;
import com.tornerel.tax.log.LogUtil;

import java.lang.reflect.Method;

public class ReflectionIdReader extends OaidProvider {

    public ReflectionIdReader(Context context) {
        super(context);
    }

    @Override
    public AdInfo fetchIdentifier() {
        LogUtil.d(Decryptor.decrypt(new byte[]{}, new byte[]{}),
                Decryptor.decrypt(new byte[]{}, new byte[]{-64, 66}));
        // Both stay null if loading or instantiation fails, so the method call below is skipped.
        Class<?> clazz = null;
        Object instance = null;
        try {
            clazz = Class.forName(Decryptor.decrypt(new byte[]{}, new byte[]{}));
            // Class.newInstance requires an accessible no-argument constructor and propagates any
            // exception that constructor throws.
            instance = clazz.newInstance();
        } catch (Exception e) {
            LogUtil.d(Decryptor.decrypt(new byte[]{}, new byte[]{-36, 20}),
                    Decryptor.decrypt(new byte[]{}, new byte[]{}));
            e.printStackTrace();
        }
        String id = null;
        if (clazz != null && instance != null) {
            try {
                // getMethod only finds public methods, including inherited ones, and throws
                // NoSuchMethodException when none matches the name and Context parameter.
                Method method = clazz.getMethod(Decryptor.decrypt(new byte[]{}, new byte[]{}), Context.class);
                if (method != null) {
                    try {
                        // A non-String return value causes a ClassCastException, caught by the
                        // inner handler with no log entry.
                        id = (String) method.invoke(instance, context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(Decryptor.decrypt(new byte[]{}, new byte[]{-126, -120}),
                        Decryptor.decrypt(new byte[]{}, new byte[]{}) + e);
            }
        }

        // Only a non-null, non-empty string is accepted.
        if (!TextUtils.isEmpty(id)) {
            LogUtil.d(Decryptor.decrypt(new byte[]{}, new byte[]{59, 80}),
                    Decryptor.decrypt(new byte[]{}, new byte[]{}) + id);
            return new AdInfo(id, false);
        }

        LogUtil.d(Decryptor.decrypt(new byte[]{}, new byte[]{}),
                Decryptor.decrypt(new byte[]{}, new byte[]{}));
        return null;
    }
}
