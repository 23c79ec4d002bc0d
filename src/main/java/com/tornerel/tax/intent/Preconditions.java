package com.tornerel.tax.intent;

import com.tornerel.tax.log.LogUtil;

/**
 * 参数检查：checkNotNull 遇到 null 时抛出异常；validator 只记录日志，不抛出
 */
public final class Preconditions {

    public static final Validator validator = new Validator();

    public static void checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException("Object can not be null.");
        }
    }

    public static final class Validator {

        public void check(Object reference) {
            if (reference == null) {
                LogUtil.e("Preconditions", "Object can not be null.");
            }
        }
    }
}
